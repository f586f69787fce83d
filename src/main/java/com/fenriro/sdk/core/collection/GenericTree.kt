/*
 * Holds a tree of values under a fixed root and finds a node by equality of its data using a
 * depth-first, pre-order search.
 */
package com.fenriro.sdk.core.collection

class GenericTree<T> constructor(val root: Node<T>) {

    /**
     * As a data class, equality and hashCode use only data, not parent or children.
     */
    data class Node<T>(val data: T) {

        private var parent: Node<T>? = null
        var children: List<Node<T>> = emptyList()
            private set

        fun addChild(child: Node<T>) {
            child.parent = this
            children = children + child
        }
    }

    fun find(dataToFind: T): Node<T>? {
        return findInternal(root, dataToFind)
    }

    private fun findInternal(currentNode: Node<T>, searchData: T): Node<T>? {
        if (currentNode.data == searchData) {
            return currentNode
        }

        var foundNode: Node<T>? = null
        if (currentNode.children.isNotEmpty()) {
            for (i in currentNode.children.indices) {
                // Stops after the first child subtree that yields a match.
                if (foundNode != null) {
                    break
                }
                foundNode = findInternal(currentNode.children[i], searchData)
            }
        }
        return foundNode
    }
}
