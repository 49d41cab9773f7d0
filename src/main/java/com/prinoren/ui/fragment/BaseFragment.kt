package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.prinoren.ui.SdkUiViewModel

/**
 * A page of SdkUiActivity. The page inflates its layout; its presenter, reached through the
 * activity's SdkUiViewModel, looks up, binds and clicks the views.
 */
abstract class BaseFragment : Fragment() {

    protected abstract val layoutId: Int

    val sdkUiViewModel: SdkUiViewModel
        get() = ViewModelProvider(requireActivity()).get(SdkUiViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    fun findView(id: Int): View? = view?.findViewById(id)

    /** Looks a view up by the name of its id, e.g. "emailDes"; null when no such id exists. */
    fun findView(name: String): View? {
        val id = resources.getIdentifier(name, "id", requireContext().packageName)
        return if (id == 0) null else findView(id)
    }

    fun findViewById(id: Int): View? = findView(id)

    fun findViewById(name: String): View? = findView(name)

    companion object {
        /** The page of the given class through its no-arg constructor, or null if it cannot be made. */
        @JvmStatic
        fun newInstance(clazz: Class<out BaseFragment>): BaseFragment? = try {
            clazz.getDeclaredConstructor().newInstance()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
