// Stand-in for the maker's JavaTESK translator library (JavaTESK code model): a plain stand-in,
// not the original.
package com.galdafen.javatesk.codemodel;

import com.galdafen.java5.codemodel.IJavaMethod;

/**
 * A JavaTESK method. Method kinds: 1 specification, 2 mediator, 3 reaction specification,
 * 4 reaction mediator, 5 scenario, 6 invariant.
 */
public interface IJattMethod extends IJavaMethod {
    int SPECIFICATION = 1;
    int MEDIATOR = 2;
    int REACTION = 3;
    int REACTION_MEDIATOR = 4;
    int SCENARIO = 5;
    int INVARIANT = 6;

    int getMethodKind();

    /** Whether an invariant is marked prime. */
    boolean isPrime();
}
