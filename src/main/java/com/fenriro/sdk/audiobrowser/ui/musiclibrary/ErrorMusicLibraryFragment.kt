/*
 * Shows an error screen for the music library, receiving a
 * `MusicLibraryViewModel.MusicLibraryAction` through the fragment arguments set by `newInstance`
 * and reading it back in `onCreate`. The view binding exists only between `onCreateView` and
 * `onDestroyView`. The view model is shared with the host activity through Koin.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.fenriro.sdk.audiobrowser.databinding.FragmentErrorMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ErrorMusicLibraryFragment : Fragment() {

    private var _binding: FragmentErrorMusicLibraryBinding? = null

    /**
     * Throws if read before `onCreateView` or after `onDestroyView`, because `_binding` is null
     * outside that window.
     */
    private val binding get() = _binding!!

    private var action: MusicLibraryViewModel.MusicLibraryAction? = null

    companion object {

        private const val ARG_ACTION = "arg_action"
        private const val TAG = "ErrorMusicLibraryFragm"

        /**
         * The action goes into the arguments bundle, which the framework keeps when it recreates
         * the fragment; a constructor parameter would be lost.
         */
        fun newInstance(action: MusicLibraryViewModel.MusicLibraryAction): ErrorMusicLibraryFragment {
            val fragment = ErrorMusicLibraryFragment()
            val bundle = Bundle()
            bundle.putParcelable(ARG_ACTION, action)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment is created without `newInstance`, the arguments are null and `action`
        // stays null.
        arguments?.let {
            action = it.getParcelable(ARG_ACTION)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentErrorMusicLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so dropping the binding here stops it from holding
        // the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}
