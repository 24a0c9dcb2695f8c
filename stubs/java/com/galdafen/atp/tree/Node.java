// Stand-in for the maker's JavaTESK translator library (atp trees): a plain stand-in,
// not the original.
package com.galdafen.atp.tree;

import com.galdafen.atp.text.location.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Base of the syntax tree nodes: source range, children and descriptor. */
public abstract class Node {

    /** Visits nodes; each node type may call a more specific method of a sub-interface. */
    public interface Visitor {
        void visitNode(Node node);
    }

    private final List<Node> children = new ArrayList<>();
    private String source = "";
    private int start;
    private int end;
    private Position startPosition = new Position(1, 1);
    private Object descriptor;

    /** Sets the range [start, end) of the node in the source text and the position of its start. */
    public void setRange(String source, int start, int end, Position startPosition) {
        this.source = source;
        this.start = start;
        this.end = end;
        this.startPosition = startPosition;
    }

    public Position getStartPosition() {
        return startPosition;
    }

    /** The node's text exactly as it stands in the source. */
    public String getSourceText() {
        return source.substring(start, end);
    }

    public List<Node> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /** What the node declares or names (a code model object), or null. */
    public Object getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(Object descriptor) {
        this.descriptor = descriptor;
    }

    public void accept(Visitor visitor) {
        visitor.visitNode(this);
    }

    protected <T extends Node> T child(T node) {
        if (node != null) {
            children.add(node);
        }
        return node;
    }

    protected <T extends Node> List<T> children(List<T> nodes) {
        if (nodes != null) {
            children.addAll(nodes);
        }
        return nodes;
    }
}
