// Stand-in for the maker's JavaTESK translator library (reading a source): a plain stand-in,
// not the original.
package com.galdafen.javatesk.semantics;

import com.galdafen.atp.messages.Message;
import com.galdafen.atp.text.location.Position;
import com.galdafen.atp.tree.Node;
import com.galdafen.java5.Java5;
import com.galdafen.java5.codemodel.IJavaTypeWrapper;
import com.galdafen.java5.codemodel.JavaAccess;
import com.galdafen.java5.codemodel.JavaModifiers;
import com.galdafen.javatesk.SeJava5;
import com.galdafen.javatesk.codemodel.IJattMethod;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.ClassDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.ConstructorDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.ExecutableDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.FieldDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.ImplementationFieldDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.ImportDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.MethodDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.PackageDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.ParameterDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.ResolvedType;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.SeMethodDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.TypeVariableDescriptor;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.TypeWrapper;
import com.galdafen.javatesk.semantics.descriptors.Descriptors.UnitDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NameQualifiedType;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.RecordDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeParameter;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WildcardType;

/**
 * Reads one source: blanks the JavaTESK words (JavaTESK sources only), parses the rest with the
 * JDT parser, and builds the syntax tree, the descriptors, the messages and the dependencies.
 */
final class SourceConverter {

    private static final Map<String, Integer> CLASS_KINDS = Map.of("specification", 5, "mediator", 6,
            "reaction mediator", 7, "scenario", 8);
    private static final Map<String, Integer> METHOD_KINDS = Map.of("specification", IJattMethod.SPECIFICATION,
            "mediator", IJattMethod.MEDIATOR, "reaction", IJattMethod.REACTION,
            "reaction mediator", IJattMethod.REACTION_MEDIATOR, "scenario", IJattMethod.SCENARIO,
            "invariant", IJattMethod.INVARIANT);

    private final File file;
    private final String text;
    private final JattClassLoader loader;
    private final int tabSize;
    private final List<Integer> lineStarts = new ArrayList<>();
    private final Map<ASTNode, KindScanner.KindWord> kinds = new HashMap<>();
    private final Map<String, String> singleImports = new HashMap<>();
    private final List<String> demandImports = new ArrayList<>();
    private final Map<String, String> declaredTypes = new HashMap<>();
    private final Set<String> typeVariableNames = new HashSet<>();
    private final Map<String, Optional<ResolvedType>> resolved = new HashMap<>();
    private String packageName = "";
    private UnitDescriptor unit;

    private SourceConverter(File file, String text, JattClassLoader loader, int tabSize) {
        this.file = file;
        this.text = text;
        this.loader = loader;
        this.tabSize = Math.max(1, tabSize);
        lineStarts.add(0);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n')) {
                lineStarts.add(i + 1);
            }
        }
    }

    /** Reads a source; JavaTESK words are recognized unless it is a Java source. */
    static UnitDescriptor convert(File file, String text, JattClassLoader loader, int tabSize) {
        SourceConverter converter = new SourceConverter(file, text, loader, tabSize);
        KindScanner scanner = file.getName().endsWith(".java") ? null : new KindScanner(text);
        String plain = scanner == null ? text : scanner.getBlankedText();
        return converter.run(parse(plain), plain, scanner == null ? List.of() : scanner.getWords());
    }

    private static CompilationUnit parse(String source) {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        Map<String, String> options = new HashMap<>();
        JavaCore.setComplianceOptions(JavaCore.VERSION_17, options);
        parser.setCompilerOptions(options);
        parser.setKind(ASTParser.K_COMPILATION_UNIT);
        parser.setResolveBindings(false);
        parser.setStatementsRecovery(true);
        parser.setSource(source.toCharArray());
        return (CompilationUnit) parser.createAST(null);
    }

    private UnitDescriptor run(CompilationUnit ast, String plain, List<KindScanner.KindWord> words) {
        PackageDeclaration pd = ast.getPackage();
        packageName = pd == null ? "" : pd.getName().getFullyQualifiedName();
        unit = new UnitDescriptor(file, new PackageDescriptor(packageName), plain);
        for (IProblem problem : ast.getProblems()) {
            message(problem.getSourceStart(), problem.isError() ? Message.ERROR : problem.isWarning() ? Message.WARNING
                    : Message.INFO, problem.getMessage());
        }
        for (Object o : ast.imports()) {
            ImportDeclaration id = (ImportDeclaration) o;
            String name = id.getName().getFullyQualifiedName();
            if (!id.isStatic() && !id.isOnDemand()) {
                singleImports.putIfAbsent(name.substring(name.lastIndexOf('.') + 1), name);
            } else if (!id.isStatic()) {
                demandImports.add(name);
            }
        }
        List<BodyDeclaration> declarations = new ArrayList<>();
        ast.accept(new ASTVisitor() {
            @Override
            public void preVisit(ASTNode node) {
                if (node instanceof AbstractTypeDeclaration) {
                    declaredTypes.putIfAbsent(((AbstractTypeDeclaration) node).getName().getIdentifier(),
                            qualifiedName((AbstractTypeDeclaration) node));
                }
                if (node instanceof TypeParameter) {
                    typeVariableNames.add(((TypeParameter) node).getName().getIdentifier());
                }
                if (node instanceof BodyDeclaration && node.getStartPosition() >= 0) {
                    declarations.add((BodyDeclaration) node);
                }
            }
        });
        assignKinds(words, declarations, plain);
        unit.setSourceNode(compilationUnit(ast));
        // every type the tree shows is looked up, so that the dependencies are complete
        ast.accept(new ASTVisitor() {
            @Override
            public void preVisit(ASTNode node) {
                String name = node instanceof Type ? typeName((Type) node)
                        : node instanceof Annotation ? ((Annotation) node).getTypeName().getFullyQualifiedName() : null;
                if (name != null && !typeVariableNames.contains(name)) {
                    resolve(name);
                }
            }
        });
        for (ClassDescriptor c : unit.getAllClasses()) {
            unit.getMessages().addAll(InterfaceChecker.check(c));
        }
        unit.getMessages().sort(Comparator.comparingInt((Message.FileMessage m) -> m.getPosition().getLine())
                .thenComparingInt(m -> m.getPosition().getColumn()));
        return unit;
    }

    // kind words

    /** Gives each kind word to the declaration it starts: one it directly precedes or whose modifiers it stands among. */
    private void assignKinds(List<KindScanner.KindWord> words, List<BodyDeclaration> declarations, String plain) {
        for (KindScanner.KindWord word : words) {
            BodyDeclaration target = null;
            for (BodyDeclaration d : declarations) {
                int start = d.getStartPosition();
                if (word.start >= start && word.start < headerEnd(d)
                        || word.end <= start && plain.substring(word.end, start).isBlank()) {
                    target = d;
                    break;
                }
            }
            if (target == null) {
                error(word.start, "'" + word.word + "' does not start a declaration");
            } else if (kinds.putIfAbsent(target, word) != null) {
                error(word.start, "a declaration can have only one kind word");
            }
        }
    }

    /** Where the modifiers of a declaration end. */
    private static int headerEnd(BodyDeclaration d) {
        if (d instanceof AbstractTypeDeclaration) {
            return ((AbstractTypeDeclaration) d).getName().getStartPosition();
        } else if (d instanceof MethodDeclaration) {
            MethodDeclaration m = (MethodDeclaration) d;
            int end = m.getName().getStartPosition();
            if (m.getReturnType2() != null) {
                end = Math.min(end, m.getReturnType2().getStartPosition());
            }
            if (!m.typeParameters().isEmpty()) {
                end = Math.min(end, ((ASTNode) m.typeParameters().get(0)).getStartPosition());
            }
            return end;
        } else if (d instanceof FieldDeclaration) {
            return ((FieldDeclaration) d).getType().getStartPosition();
        } else if (d instanceof Initializer) {
            return ((Initializer) d).getBody().getStartPosition();
        } else if (d instanceof EnumConstantDeclaration) {
            return ((EnumConstantDeclaration) d).getName().getStartPosition();
        } else if (d instanceof AnnotationTypeMemberDeclaration) {
            return ((AnnotationTypeMemberDeclaration) d).getType().getStartPosition();
        }
        return d.getStartPosition();
    }

    private void misplaced(KindScanner.KindWord word, String what) {
        error(word.start, "'" + word.word + "' cannot be used for " + what);
    }

    // declarations

    private Java5.CompilationUnit compilationUnit(CompilationUnit ast) {
        PackageDeclaration pd = ast.getPackage();
        Java5.PackageDeclaration pkg = null;
        if (pd != null) {
            pkg = range(new Java5.PackageDeclaration(annotations(pd.annotations()), name(pd.getName())), pd);
            pkg.setDescriptor(unit.getPackage());
        }
        List<Java5.ImportDeclaration> imports = new ArrayList<>();
        for (Object o : ast.imports()) {
            ImportDeclaration id = (ImportDeclaration) o;
            String name = id.getName().getFullyQualifiedName();
            Java5.Name nameNode = name(id.getName());
            Java5.ImportDeclaration node = id.isStatic()
                    ? id.isOnDemand() ? new Java5.StaticImportOnDemandDeclaration(nameNode) : new Java5.SingleStaticImportDeclaration(nameNode)
                    : id.isOnDemand() ? new Java5.TypeImportOnDemandDeclaration(nameNode) : new Java5.SingleTypeImportDeclaration(nameNode);
            node.setDescriptor(new ImportDescriptor(name, id.isOnDemand(), id.isStatic()));
            imports.add(range(node, id));
            if (id.isStatic() || !id.isOnDemand()) {
                resolve(id.isStatic() && !id.isOnDemand() ? name.substring(0, Math.max(0, name.lastIndexOf('.'))) : name);
            }
        }
        List<Java5.TypeDeclaration> types = new ArrayList<>();
        for (Object o : ast.types()) {
            types.add(type((AbstractTypeDeclaration) o, null, Set.of()));
        }
        return range(new Java5.CompilationUnit(pkg, imports.isEmpty() ? null : imports, types), 0, text.length());
    }

    private Java5.TypeDeclaration type(AbstractTypeDeclaration td, ClassDescriptor outer, Set<String> scope) {
        KindScanner.KindWord kw = kinds.get(td);
        int kind = td instanceof EnumDeclaration ? 3 : td instanceof AnnotationTypeDeclaration ? 4
                : td instanceof TypeDeclaration && ((TypeDeclaration) td).isInterface() ? 2 : 1;
        if (kw != null) {
            int seKind = kind == 1 && td instanceof TypeDeclaration ? CLASS_KINDS.getOrDefault(kw.word, 0) : 0;
            if (seKind == 0) {
                misplaced(kw, td instanceof TypeDeclaration && kind == 1 ? "a class" : "an interface, enum, annotation type or record");
            } else {
                kind = seKind;
            }
        }
        int flags = td.getModifiers();
        ClassDescriptor c = new ClassDescriptor(td.getName().getIdentifier(), qualifiedName(td), unit.getPackage(), kind,
                modifiers(flags), access(flags, outer), file, position(td.getName().getStartPosition()));
        unit.getAllClasses().add(c);
        if (outer == null) {
            unit.getClassList().add(c);
        }
        Set<String> vars = new HashSet<>(scope);
        List<?> interfaces = List.of();
        if (td instanceof TypeDeclaration) {
            TypeDeclaration t = (TypeDeclaration) td;
            typeParameters(t.typeParameters(), vars, c.getTypeVariableList());
            if (t.getSuperclassType() != null) {
                c.setSuperClass(wrap(t.getSuperclassType(), vars));
            }
            interfaces = t.superInterfaceTypes();
        } else if (td instanceof RecordDeclaration) {
            typeParameters(((RecordDeclaration) td).typeParameters(), vars, c.getTypeVariableList());
            interfaces = ((RecordDeclaration) td).superInterfaceTypes();
        } else if (td instanceof EnumDeclaration) {
            interfaces = ((EnumDeclaration) td).superInterfaceTypes();
        }
        for (Object o : interfaces) {
            c.getSuperInterfaceList().add(wrap((Type) o, vars));
        }
        if (kind == 6 && c.getSuperClass() == null && !interfaces.isEmpty()) {
            ASTNode first = (ASTNode) interfaces.get(0);
            ASTNode last = (ASTNode) interfaces.get(interfaces.size() - 1);
            int keyword = unit.getTranslationBase().lastIndexOf("implements", first.getStartPosition());
            if (keyword > td.getName().getStartPosition()) {
                c.setImplementsClause(keyword, last.getStartPosition() + last.getLength());
            }
        }
        List<Node> members = new ArrayList<>();
        if (td instanceof EnumDeclaration) {
            for (Object o : ((EnumDeclaration) td).enumConstants()) {
                members.add(enumConstant((EnumConstantDeclaration) o, c, vars));
            }
        }
        members.addAll(members(td.bodyDeclarations(), c, vars));
        List<Java5.Annotation> annotations = annotations(td.modifiers());
        Java5.Identifier name = identifier(td.getName());
        Java5.TypeDeclaration node;
        switch (kind) {
            case 2: node = new Java5.InterfaceDeclaration(annotations, name, members); break;
            case 3: node = new Java5.EnumDeclaration(annotations, name, members); break;
            case 4: node = new Java5.AnnotationTypeDeclaration(annotations, name, members); break;
            case 5: node = new SeJava5.SE_SpecificationClassDeclaration(annotations, name, members); break;
            case 6: node = new SeJava5.SE_MediatorClassDeclaration(annotations, name, members); break;
            case 7: node = new SeJava5.SE_ReactionMediatorClassDeclaration(annotations, name, members); break;
            case 8: node = new SeJava5.SE_ScenarioClassDeclaration(annotations, name, members); break;
            default: node = new Java5.ClassDeclaration(annotations, name, members); break;
        }
        node.setDescriptor(c);
        return declarationRange(node, td, kw);
    }

    private List<Node> members(List<?> bodyDeclarations, ClassDescriptor owner, Set<String> vars) {
        List<Node> members = new ArrayList<>();
        for (Object o : bodyDeclarations) {
            BodyDeclaration bd = (BodyDeclaration) o;
            KindScanner.KindWord kw = kinds.get(bd);
            if (bd instanceof AbstractTypeDeclaration) {
                members.add(type((AbstractTypeDeclaration) bd, owner, vars));
            } else if (bd instanceof FieldDeclaration) {
                members.add(field((FieldDeclaration) bd, owner, vars, kw));
            } else if (bd instanceof Initializer) {
                members.add(block((Initializer) bd, owner, kw));
            } else if (bd instanceof MethodDeclaration) {
                members.add(method((MethodDeclaration) bd, owner, vars, kw));
            } else if (bd instanceof AnnotationTypeMemberDeclaration) {
                members.add(element((AnnotationTypeMemberDeclaration) bd, owner, vars, kw));
            }
        }
        return members;
    }

    private Node field(FieldDeclaration fd, ClassDescriptor owner, Set<String> vars, KindScanner.KindWord kw) {
        boolean implementation = kw != null && kw.word.equals("implementation");
        if (kw != null && !implementation) {
            misplaced(kw, "a field");
        }
        int flags = fd.getModifiers();
        List<Java5.VariableDeclarator> declarators = new ArrayList<>();
        for (Object o : fd.fragments()) {
            VariableDeclarationFragment f = (VariableDeclarationFragment) o;
            IJavaTypeWrapper type = wrap(fd.getType(), f.getExtraDimensions(), vars);
            String name = f.getName().getIdentifier();
            Position at = position(f.getName().getStartPosition());
            FieldDescriptor d = implementation
                    ? new ImplementationFieldDescriptor(name, modifiers(flags), access(flags, owner), type, at)
                    : new FieldDescriptor(name, modifiers(flags), access(flags, owner), type, false, at);
            owner.getFieldList().add(d);
            Java5.VariableDeclaratorId id = range(new Java5.VariableDeclaratorId(identifier(f.getName())), f.getName());
            Java5.VariableInitializer init = f.getInitializer() == null ? null : range(new Java5.VariableInitializer(), f.getInitializer());
            Java5.VariableDeclarator declarator = range(new Java5.VariableDeclarator(id, init), f);
            declarator.setDescriptor(d);
            declarators.add(declarator);
        }
        List<Java5.Annotation> annotations = annotations(fd.modifiers());
        return declarationRange(implementation ? new SeJava5.SE_ImplementationFieldDeclaration(annotations, declarators)
                : new Java5.FieldDeclaration(annotations, declarators), fd, kw);
    }

    private Node enumConstant(EnumConstantDeclaration ec, ClassDescriptor owner, Set<String> vars) {
        if (kinds.get(ec) != null) {
            misplaced(kinds.get(ec), "an enum constant");
        }
        String name = ec.getName().getIdentifier();
        IJavaTypeWrapper type = new TypeWrapper(owner.getName(), 4, new ResolvedType(owner.getQualifiedName(), file));
        FieldDescriptor d = new FieldDescriptor(name, JavaModifiers.STATIC | JavaModifiers.FINAL, JavaAccess.PUBLIC, type,
                true, position(ec.getName().getStartPosition()));
        owner.getFieldList().add(d);
        List<Node> body = null;
        if (ec.getAnonymousClassDeclaration() != null) {
            ClassDescriptor anonymous = new ClassDescriptor("", owner.getQualifiedName() + "." + name, unit.getPackage(), 1, 0,
                    JavaAccess.PACKAGE, file, d.getPosition());
            body = members(ec.getAnonymousClassDeclaration().bodyDeclarations(), anonymous, vars);
        }
        Java5.EnumConstant node = range(new Java5.EnumConstant(annotations(ec.modifiers()), identifier(ec.getName()), body), ec);
        node.setDescriptor(d);
        return node;
    }

    private Node block(Initializer in, ClassDescriptor owner, KindScanner.KindWord kw) {
        boolean isStatic = Modifier.isStatic(in.getModifiers());
        String word = kw == null ? null : kw.word;
        if (word != null && (isStatic || !Set.of("implementation", "state", "update").contains(word))) {
            misplaced(kw, isStatic ? "a static initializer" : "an initializer");
            word = null;
        }
        if (word != null) {
            String problem = InterfaceChecker.placementProblem(word, owner.getClassKind());
            if (problem != null) {
                error(kw.start, problem);
            }
        }
        Java5.MemberDeclaration node = word == null ? isStatic ? new Java5.StaticInitializer() : new Java5.InstanceInitializer()
                : word.equals("implementation") ? new SeJava5.SE_ImplementationInitializer()
                : word.equals("state") ? new SeJava5.SE_ScenarioStateBlock() : new SeJava5.SE_UpdateBlockDeclaration();
        return declarationRange(node, in, kw);
    }

    private Node method(MethodDeclaration md, ClassDescriptor owner, Set<String> scope, KindScanner.KindWord kw) {
        int methodKind = kw == null || md.isConstructor() ? 0 : METHOD_KINDS.getOrDefault(kw.word, 0);
        if (kw != null && methodKind == 0) {
            misplaced(kw, md.isConstructor() ? "a constructor" : "a method");
        }
        Set<String> vars = new HashSet<>(scope);
        List<TypeVariableDescriptor> typeVariables = new ArrayList<>();
        typeParameters(md.typeParameters(), vars, typeVariables);
        int flags = md.getModifiers();
        String name = md.getName().getIdentifier();
        Position at = position(md.getName().getStartPosition());
        ExecutableDescriptor d;
        if (md.isConstructor()) {
            d = new ConstructorDescriptor(name, modifiers(flags), access(flags, owner), at);
        } else {
            IJavaTypeWrapper returnType = md.getReturnType2() == null ? new TypeWrapper("void", 11, new ResolvedType("void", null))
                    : wrap(md.getReturnType2(), md.getExtraDimensions(), vars);
            boolean isAbstract = Modifier.isAbstract(flags) || md.getBody() == null && isInterface(owner);
            d = methodKind == 0 ? new MethodDescriptor(name, modifiers(flags), access(flags, owner), at, returnType, isAbstract)
                    : new SeMethodDescriptor(name, modifiers(flags), access(flags, owner), at, returnType, isAbstract,
                            methodKind, kw.prime, kw.start, kw.end);
            owner.getMethodList().add((MethodDescriptor) d);
        }
        d.getTypeVariableList().addAll(typeVariables);
        for (Object o : md.thrownExceptionTypes()) {
            d.getExceptionList().add(wrap((Type) o, vars));
        }
        List<Java5.OperationFormalParameter> parameters = new ArrayList<>();
        for (Object o : md.parameters()) {
            SingleVariableDeclaration p = (SingleVariableDeclaration) o;
            IJavaTypeWrapper type = wrap(p.getType(), p.getExtraDimensions(), vars);
            if (p.isVarargs()) {
                type = array(type, "[]");
            }
            ParameterDescriptor pd = new ParameterDescriptor(p.getName().getIdentifier(), type,
                    Modifier.isFinal(p.getModifiers()), p.isVarargs());
            d.getParameterList().add(pd);
            Java5.OperationFormalParameter node = range(new Java5.OperationFormalParameter(annotations(p.modifiers()),
                    identifier(p.getName())), p);
            node.setDescriptor(pd);
            parameters.add(node);
        }
        List<Java5.Annotation> annotations = annotations(md.modifiers());
        List<Java5.OperationFormalParameter> optParameters = parameters.isEmpty() ? null : parameters;
        Java5.MemberDeclaration node;
        if (md.isConstructor()) {
            node = new Java5.ConstructorDeclaration(annotations, identifier(md.getName()), optParameters);
        } else {
            Java5.MethodHeader header = range(new Java5.MethodHeader(identifier(md.getName()), optParameters), md.getName());
            switch (methodKind) {
                case IJattMethod.SPECIFICATION: node = new SeJava5.SE_MethodSpecification(annotations, header); break;
                case IJattMethod.MEDIATOR: node = new SeJava5.SE_MediatorMethodDeclaration(annotations, header); break;
                case IJattMethod.REACTION: node = new SeJava5.SE_ReactionSpecification(annotations, header); break;
                case IJattMethod.REACTION_MEDIATOR: node = new SeJava5.SE_ReactionMediatorMethodDeclaration(annotations, header); break;
                case IJattMethod.SCENARIO: node = new SeJava5.SE_ScenarioMethodDeclaration(annotations, header); break;
                case IJattMethod.INVARIANT: node = new SeJava5.SE_InvariantDeclaration(annotations, header, kw.description); break;
                default: node = new Java5.MethodDeclaration(annotations, header); break;
            }
        }
        node.setDescriptor(d);
        return declarationRange(node, md, kw);
    }

    private Node element(AnnotationTypeMemberDeclaration ad, ClassDescriptor owner, Set<String> vars, KindScanner.KindWord kw) {
        if (kw != null) {
            misplaced(kw, "an annotation type element");
        }
        int flags = ad.getModifiers();
        MethodDescriptor d = new MethodDescriptor(ad.getName().getIdentifier(), modifiers(flags), JavaAccess.PUBLIC,
                position(ad.getName().getStartPosition()), wrap(ad.getType(), vars), true);
        owner.getMethodList().add(d);
        Java5.ElementValue defaultValue = ad.getDefault() == null ? null : value(ad.getDefault());
        Java5.AnnotationTypeElementDeclaration node = new Java5.AnnotationTypeElementDeclaration(annotations(ad.modifiers()),
                identifier(ad.getName()), defaultValue);
        node.setDescriptor(d);
        return declarationRange(node, ad, kw);
    }

    private void typeParameters(List<?> parameters, Set<String> vars, List<? super TypeVariableDescriptor> out) {
        for (Object o : parameters) {
            vars.add(((TypeParameter) o).getName().getIdentifier());
        }
        for (Object o : parameters) {
            TypeParameter tp = (TypeParameter) o;
            TypeVariableDescriptor v = new TypeVariableDescriptor(tp.getName().getIdentifier());
            for (Object bound : tp.typeBounds()) {
                v.getBoundList().add(wrap((Type) bound, vars));
            }
            out.add(v);
        }
    }

    // names, annotations, values

    private Java5.Identifier identifier(SimpleName name) {
        return range(new Java5.Identifier(name.getIdentifier()), name);
    }

    private Java5.Name name(Name name) {
        List<Java5.Identifier> identifiers = new ArrayList<>();
        Name n = name;
        while (n instanceof QualifiedName) {
            identifiers.add(0, identifier(((QualifiedName) n).getName()));
            n = ((QualifiedName) n).getQualifier();
        }
        identifiers.add(0, identifier((SimpleName) n));
        return range(new Java5.Name(identifiers), name);
    }

    private List<Java5.Annotation> annotations(List<?> modifiers) {
        List<Java5.Annotation> list = new ArrayList<>();
        for (Object o : modifiers) {
            if (o instanceof Annotation) {
                list.add(annotation((Annotation) o));
            }
        }
        return list.isEmpty() ? null : list;
    }

    private Java5.Annotation annotation(Annotation a) {
        Java5.Name typeName = name(a.getTypeName());
        ResolvedType type = resolve(a.getTypeName().getFullyQualifiedName());
        Java5.Annotation node;
        if (a instanceof NormalAnnotation) {
            List<Java5.ElementValuePair> pairs = new ArrayList<>();
            for (Object o : ((NormalAnnotation) a).values()) {
                MemberValuePair p = (MemberValuePair) o;
                pairs.add(range(new Java5.ElementValuePair(identifier(p.getName()), value(p.getValue())), p));
            }
            node = new Java5.NormalAnnotation(typeName, type, pairs.isEmpty() ? null : pairs);
        } else if (a instanceof SingleMemberAnnotation) {
            node = new Java5.SingleElementAnnotation(typeName, type, value(((SingleMemberAnnotation) a).getValue()));
        } else {
            node = new Java5.MarkerAnnotation(typeName, type);
        }
        return range(node, a);
    }

    private Java5.ElementValue value(Expression e) {
        return range(new Java5.ElementValue(), e);
    }

    // types

    private IJavaTypeWrapper wrap(Type type, int extraDimensions, Set<String> vars) {
        IJavaTypeWrapper w = wrap(type, vars);
        // extra dimensions (int a[]) and a variable arity (int... a) are given as array types (int[])
        for (int i = 0; i < extraDimensions; i++) {
            w = array(w, "[]");
        }
        return w;
    }

    private static IJavaTypeWrapper array(IJavaTypeWrapper element, String suffix) {
        return new TypeWrapper(element + suffix, 12, element.getType() == null ? null : new ResolvedType(element.getType() + "[]", null));
    }

    private IJavaTypeWrapper wrap(Type type, Set<String> vars) {
        String source = type.getStartPosition() < 0 ? type.toString()
                : text.substring(type.getStartPosition(), type.getStartPosition() + type.getLength());
        if (type instanceof PrimitiveType) {
            return new TypeWrapper(source, 11, new ResolvedType(((PrimitiveType) type).getPrimitiveTypeCode().toString(), null));
        } else if (type instanceof ArrayType) {
            IJavaTypeWrapper element = wrap(((ArrayType) type).getElementType(), vars);
            String dims = "[]".repeat(((ArrayType) type).getDimensions());
            return new TypeWrapper(source, 12, element.getType() == null ? null : new ResolvedType(element.getType() + dims, null));
        } else if (type instanceof ParameterizedType) {
            IJavaTypeWrapper raw = wrap(((ParameterizedType) type).getType(), vars);
            if (raw.getType() == null) {
                return new TypeWrapper(source, 17, null);
            }
            StringJoiner args = new StringJoiner(", ", raw.getType() + "<", ">");
            for (Object o : ((ParameterizedType) type).typeArguments()) {
                IJavaTypeWrapper arg = wrap((Type) o, vars);
                args.add(String.valueOf(arg.getType() == null ? arg : arg.getType()));
            }
            return new TypeWrapper(source, 14, new ResolvedType(args.toString(), ((ResolvedType) raw.getType()).getFile()));
        } else if (type instanceof WildcardType) {
            WildcardType w = (WildcardType) type;
            IJavaTypeWrapper bound = w.getBound() == null ? null : wrap(w.getBound(), vars);
            String name = bound == null ? "?" : "? " + (w.isUpperBound() ? "extends " : "super ")
                    + (bound.getType() == null ? bound : bound.getType());
            return new TypeWrapper(source, bound == null ? 4 : bound.getKind(), new ResolvedType(name, null));
        }
        String name = typeName(type);
        if (name != null && vars.contains(name)) {
            return new TypeWrapper(source, 13, new ResolvedType(name, null));
        }
        ResolvedType resolvedType = name == null ? null : resolve(name);
        return new TypeWrapper(source, resolvedType == null ? 17 : 4, resolvedType);
    }

    /** The dotted name of a simple or qualified type, or null for other types. */
    private static String typeName(Type type) {
        if (type instanceof SimpleType) {
            return ((SimpleType) type).getName().getFullyQualifiedName();
        } else if (type instanceof QualifiedType) {
            String qualifier = typeName(((QualifiedType) type).getQualifier());
            return qualifier == null ? null : qualifier + "." + ((QualifiedType) type).getName().getIdentifier();
        } else if (type instanceof NameQualifiedType) {
            return ((NameQualifiedType) type).getQualifier().getFullyQualifiedName() + "."
                    + ((NameQualifiedType) type).getName().getIdentifier();
        }
        return null;
    }

    /**
     * Resolves a type name: a type of this unit, a single-type import, the unit's package, the
     * on-demand imports, then java.lang; a qualified name whose first part is no type is taken as
     * a full name. Found sources are recorded as dependencies.
     */
    private ResolvedType resolve(String name) {
        Optional<ResolvedType> known = resolved.get(name);
        if (known == null) {
            int dot = name.indexOf('.');
            String first = dot < 0 ? name : name.substring(0, dot);
            ResolvedType type = resolveSimple(first);
            if (type != null && dot >= 0) {
                type = new ResolvedType(type.getName() + name.substring(dot), type.getFile());
            } else if (type == null && dot >= 0) {
                type = find(name);
            }
            known = Optional.ofNullable(type);
            resolved.put(name, known);
        }
        return known.orElse(null);
    }

    private ResolvedType resolveSimple(String simpleName) {
        if (declaredTypes.containsKey(simpleName)) {
            return new ResolvedType(declaredTypes.get(simpleName), file);
        }
        if (singleImports.containsKey(simpleName)) {
            return find(singleImports.get(simpleName));
        }
        ResolvedType type = find(packageName.isEmpty() ? simpleName : packageName + "." + simpleName);
        for (int i = 0; type == null && i < demandImports.size(); i++) {
            type = find(demandImports.get(i) + "." + simpleName);
        }
        return type != null ? type : find("java.lang." + simpleName);
    }

    private ResolvedType find(String qualifiedName) {
        ResolvedType type = loader.findType(qualifiedName);
        if (type != null && type.getFile() != null && !type.getFile().equals(file)) {
            (type.getFile().getName().endsWith(".java") ? unit.getJavaFiles() : unit.getDependencies()).add(type.getFile());
        }
        return type;
    }

    private String qualifiedName(AbstractTypeDeclaration td) {
        String name = td.getName().getIdentifier();
        if (td.getParent() instanceof AbstractTypeDeclaration) {
            return qualifiedName((AbstractTypeDeclaration) td.getParent()) + "." + name;
        }
        return td.getParent() instanceof CompilationUnit && !packageName.isEmpty() ? packageName + "." + name : name;
    }

    // modifiers

    private static int modifiers(int flags) {
        int[][] map = {{Modifier.ABSTRACT, JavaModifiers.ABSTRACT}, {Modifier.FINAL, JavaModifiers.FINAL},
            {Modifier.NATIVE, JavaModifiers.NATIVE}, {Modifier.STATIC, JavaModifiers.STATIC},
            {Modifier.STRICTFP, JavaModifiers.STRICTFP}, {Modifier.SYNCHRONIZED, JavaModifiers.SYNCHRONIZED},
            {Modifier.TRANSIENT, JavaModifiers.TRANSIENT}, {Modifier.VOLATILE, JavaModifiers.VOLATILE}};
        int modifiers = 0;
        for (int[] m : map) {
            modifiers |= (flags & m[0]) != 0 ? m[1] : 0;
        }
        return modifiers;
    }

    /** The access of a declaration; members of interfaces and annotation types are public unless private. */
    private static JavaAccess access(int flags, ClassDescriptor owner) {
        return Modifier.isPublic(flags) ? JavaAccess.PUBLIC : Modifier.isProtected(flags) ? JavaAccess.PROTECTED
                : Modifier.isPrivate(flags) ? JavaAccess.PRIVATE : isInterface(owner) ? JavaAccess.PUBLIC : JavaAccess.PACKAGE;
    }

    private static boolean isInterface(ClassDescriptor c) {
        return c != null && (c.getClassKind() == 2 || c.getClassKind() == 4);
    }

    // positions and messages

    private <T extends Node> T range(T node, ASTNode ast) {
        return range(node, ast.getStartPosition(), ast.getStartPosition() + ast.getLength());
    }

    /** The range of a declaration, from its kind word when that comes first. */
    private <T extends Node> T declarationRange(T node, ASTNode ast, KindScanner.KindWord kw) {
        int start = kw == null ? ast.getStartPosition() : Math.min(kw.start, ast.getStartPosition());
        return range(node, start, ast.getStartPosition() + ast.getLength());
    }

    private <T extends Node> T range(T node, int start, int end) {
        node.setRange(text, start, end, position(start));
        return node;
    }

    /** Line and column (from 1) of an offset; a tab moves the column to the next multiple of the tab size. */
    private Position position(int offset) {
        offset = Math.max(0, Math.min(offset, text.length()));
        int line = Collections.binarySearch(lineStarts, offset);
        line = line >= 0 ? line : -line - 2;
        int column = 1;
        for (int i = lineStarts.get(line); i < offset; i++) {
            column = text.charAt(i) == '\t' ? column + tabSize - (column - 1) % tabSize : column + 1;
        }
        return new Position(line + 1, column);
    }

    private void message(int offset, Message.Severity severity, String text) {
        unit.getMessages().add(new Message.FileMessage(file, position(offset), severity, text));
    }

    private void error(int offset, String text) {
        message(offset, Message.ERROR, text);
    }
}
