package com.belnelor.common.domparser.select;

import com.belnelor.common.domparser.nodes.Node;

/**
A depth-first node filter, allowing fine-grained filtering of the nodes in the tree. One or more of the methods in
this interface are called during tree walking; and the Node under traversal and the current depth are passed in.
<p>
Each node is processed with the {@link NodeFilter#head(Node, int) head} method before its children, and the
{@link NodeFilter#tail(Node, int) tail} method after them.
</p>
 */
public interface NodeFilter {
    /**
     * Each constant is an instruction to the tree walker, returned by both head and tail.
     * SKIP_CHILDREN still processes the node itself, while SKIP_ENTIRELY drops the node together
     * with its subtree. REMOVE deletes the node, and STOP ends the whole walk.
     */
    enum FilterResult {
        /**
         Continue processing this node and its children.
         */
        CONTINUE,
        /**
         Skip the children of this node.
         */
        SKIP_CHILDREN,
        /**
         Do not process this node or any of its children.
         */
        SKIP_ENTIRELY,
        /**
         Remove this node.
         */
        REMOVE,
        /**
         Stop processing.
         */
        STOP
    }

    /**
    * Filter the specified node.
    * @param node the node being filtered.
    * @param depth the node's depth relative to the root.
    * @return a Result enum instructing how to proceed.
    */
    FilterResult head(Node node, int depth);

    /**
    Callback for when a node is finished filtering.
    @param node the node being filtered.
    @param depth the node's depth relative to the root.
    @return a Result enum instructing how to proceed.
    */
    FilterResult tail(Node node, int depth);
}
