/*
 * Shows the music library screen: a ViewPager2 of library pages that users cannot swipe, optional
 * tabs, a search button and a collapsing header, all driven by a shared MusicLibraryViewModel.
 * onCreateView inflates the binding, and onViewCreated calls initViews, which requests featured
 * data, builds the pager and wires search and header scrolling. The root layout stays hidden until
 * homeData emits. onStart and onStop are forwarded to the view model, and onDestroyView
 * unregisters the page callback before releasing the binding.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentMusicLibraryMainBinding
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryViewModel
import com.fenriro.sdk.core.ui.ext.disableTooltips
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MusicLibraryMainFragment : Fragment() {

    companion object {

        private const val TAG = "MusicLibraryMain"

        @JvmStatic
        fun newInstance() = MusicLibraryMainFragment()
    }

    private val musicLibraryViewModel by sharedViewModel<MusicLibraryViewModel>()

    /**
     * Every page selection, including one made by tapping a tab, cancels any track the view model
     * is applying; it is registered in setupCategoriesViewPager and removed in onDestroyView.
     */
    private val pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            Log.d(TAG, "Music library page changed = $position")
            musicLibraryViewModel.cancelApplyingTrack()
        }
    }

    private var _binding: FragmentMusicLibraryMainBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Allows ViewPager2 to destroy unused fragments: keeps a single offscreen page
     * and disables item prefetch of the inner RecyclerView.
     */
    private fun allowToDestroyUnusedFragments() {
        _binding?.musicLibraryViewPager?.run {
            offscreenPageLimit = 1
            // The safe cast means nothing changes if the pager's first child is not a
            // RecyclerView.
            if (childCount > 0) {
                (getChildAt(0) as? RecyclerView)?.run {
                    layoutManager?.isItemPrefetchEnabled = false
                }
            }
        }
    }

    private fun initLayout() {
        // The progress indicator is replaced by the content only once homeData emits; each later
        // emission re-reads whether search is enabled.
        musicLibraryViewModel.homeData.observe(viewLifecycleOwner) {
            with(binding) {
                musicLibraryProgress.isGone = true
                searchButton.isVisible = musicLibraryViewModel.isSearchEnabled()
                rootLayout.isVisible = true
            }
        }
    }

    private fun initViews() {
        musicLibraryViewModel.getFeaturedData()
        initLayout()
        setupCategoriesViewPager()
        setupSearchView()
        setupTabs()
    }

    private fun setupCategoriesViewPager() {
        binding.musicLibraryViewPager.isUserInputEnabled = false
        val adapter = MusicLibraryTabsAdapter(childFragmentManager, lifecycle)
        val tabTitles: MutableList<String> = ArrayList()
        // The featured page is always position 0, and titles are added in the same order as pages
        // so tabTitles[position] matches the page: with favorites off and recent on, titles are
        // featured and recents, and pages are Featured and Recent.
        adapter.addFragment(FeaturedMusicLibraryFragment())
        if (musicLibraryViewModel.isFavoritesEnabled || musicLibraryViewModel.isRecentEnabled) {
            tabTitles.add(getString(R.string.music_library_tab_featured))
            if (musicLibraryViewModel.isFavoritesEnabled) {
                tabTitles.add(getString(R.string.music_library_tab_favorites))
                adapter.addFragment(FavoriteMusicLibraryFragment())
            }
            if (musicLibraryViewModel.isRecentEnabled) {
                tabTitles.add(getString(R.string.music_library_tab_recents))
                adapter.addFragment(RecentMusicLibraryFragment())
            }
            binding.musicLibraryViewPager.adapter = adapter
            // Tab taps jump to the page without smooth scrolling, and tabs are rebuilt when the
            // adapter changes.
            TabLayoutMediator(binding.musicLibraryTabs, binding.musicLibraryViewPager, true, false) { tab: TabLayout.Tab, position: Int -> tab.text = tabTitles[position] }
                .attach()
        } else {
            // Only the featured page exists here, so the tab strip is hidden.
            binding.musicLibraryViewPager.adapter = adapter
            binding.musicLibraryTabs.isVisible = false
        }
        binding.musicLibraryViewPager.registerOnPageChangeCallback(pageChangeCallback)
        allowToDestroyUnusedFragments()
        with(binding.musicLibraryTabs) { disableTooltips() }
    }

    private fun setupSearchView() {
        with(binding.searchButton) {
            // stopPlayback and cancelTrackDownloading run before openSearch.
            setOneFirePerIntervalClickListener {
                musicLibraryViewModel.run {
                    stopPlayback()
                    cancelTrackDownloading()
                    openSearch()
                }
            }
        }
    }

    private fun setupTabs() {
        musicLibraryViewModel.musicLibraryTabsScrollState.observe(viewLifecycleOwner) { isEnabled ->
            with(binding.collapsingLayout) {
                // This cast requires collapsingLayout to be a direct child of an AppBarLayout, or
                // it throws ClassCastException.
                val p = layoutParams as AppBarLayout.LayoutParams
                // When enabled, the header scrolls away and collapses with the content; otherwise
                // SNAP is set without SCROLL, so the header does not scroll.
                val flags = if (isEnabled) {
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                } else {
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                }
                p.scrollFlags = flags
                // Reassigning layoutParams requests a new layout so the changed flags take effect.
                layoutParams = p
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMusicLibraryMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is removed while the binding still exists, so it cannot run against a
        // released view.
        _binding?.let {
            it.musicLibraryViewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        }
        _binding = null
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        musicLibraryViewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        musicLibraryViewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }
}
