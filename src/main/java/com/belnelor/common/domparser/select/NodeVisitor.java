package com.belnelor.common.domparser.select;

import com.belnelor.common.domparser.nodes.Node;

/**
 * A class to perform an action on every node.
 */
public interface NodeVisitor {
	/**
	 * Neither callback returns a value, so a visitor cannot skip or stop traversal.
	 */
	void head(Node node, int depth);
    void tail(Node node, int depth);
}
