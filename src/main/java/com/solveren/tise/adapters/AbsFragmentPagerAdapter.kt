/*
 * Serves a fixed page count and records each fragment the pager creates by position, so callers
 * can reach a live page through getFragment.
 */
package com.solveren.tise.adapters

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class AbsFragmentPagerAdapter(
    fm: FragmentManager,
    private val numPages: Int
) : FragmentStatePagerAdapter(fm) {

    private val registeredFragment = SparseArray<Fragment>()

    /**
     * Returns null for positions never instantiated or already destroyed.
     */
    fun getFragment(position: Int): Fragment? =
        registeredFragment[position]

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = super.instantiateItem(container, position)
        (item as? Fragment)?.let {
            // Re-instantiating a position overwrites its earlier entry.
            registeredFragment.put(position, it)
        }
        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The entry is dropped before the superclass destroys the fragment.
        registeredFragment.remove(position)
        super.destroyItem(container, position, obj)
    }

    override fun getCount(): Int =
        numPages
}
