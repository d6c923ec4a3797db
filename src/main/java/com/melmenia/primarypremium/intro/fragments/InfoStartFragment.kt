/*
 * Shows the first intro screen and sends a tap on its start view to the host activity's
 * onNextClick. The layout is inflated in onCreateView, and the listener is attached in
 * onActivityCreated, when requireView already returns it.
 */
package com.melmenia.primarypremium.intro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.intro.DataChangeListener

class InfoStartFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.info_screen_1,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the host activity does not implement DataChangeListener.
        requireView().findViewById<AppCompatTextView>(R.id.start).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                (activity as DataChangeListener).onNextClick()
            }

        })
    }
    /**
     * A factory with no arguments, also callable from Java as a static method.
     */
    companion object{

        @JvmStatic
        fun newInstance():InfoStartFragment{
            return InfoStartFragment()
        }

    }
}
