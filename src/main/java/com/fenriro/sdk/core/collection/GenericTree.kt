/*
 * A tree of nodes, each holding a value, a parent link and an ordered list of children, which can
 * be searched by value starting from the root.
 */
package com.fenriro.sdk.core.collection

class GenericTree<T>(val root: Node<T>) {

    data class Node<T>(val data: T) {
        private var parent: Node<T>? = null

        private var _children = listOf<Node<T>>()
        val children: List<Node<T>>
            get() = _children

        fun addChild(child: Node<T>) {
            // Update tree structure
            child.parent = this
            this._children += child
        }
    }

    /**
     * This is a depth-first, pre-order search that returns the first match and stops visiting
     * siblings once one is found. For example, with root A whose children are B (child D) and C,
     * it checks A, B, D and never visits C.
     */
    private fun findInternal(currentNode: Node<T>, searchData: T): Node<T>? {
        if (currentNode.data == searchData) return currentNode

        return if (currentNode.children.isNotEmpty()) {
            var result: Node<T>? = null

            for (child: Node<T> in currentNode.children) {
                if (result == null) {
                    result = findInternal(child, searchData)
                } else {
                    break
                }
            }

            result
        } else {
            null
        }
    }

    fun find(dataToFind: T): Node<T>? {
        return findInternal(root, dataToFind)
    }
}
