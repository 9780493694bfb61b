/*
 * A reusable no-argument predicate that always returns false.
 */
package org.caltevex.mygram.ui.main

object ReturnsFalse : () -> Boolean {
    override fun invoke(): Boolean = false
}
