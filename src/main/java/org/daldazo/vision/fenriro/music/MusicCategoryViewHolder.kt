/*
 * Binds one music category row: a title, a view-all action and a horizontally scrolling grid of
 * its tracks. The grid is fed by a FeedListAdapter with a single binder for the track model, which
 * is built once per holder and reused on every bind. Item views come from one pool shared by all
 * holders, and that pool is emptied when the owning lifecycle is destroyed.
 */
package org.daldazo.vision.fenriro.music

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.daldazo.vision.fenriro.databinding.CeMusicCategoryItemBinding
import org.daldazo.vision.fenriro.paging.list.FeedListAdapter
import org.daldazo.vision.fenriro.util.ClickHandler

internal class MusicCategoryViewHolder(
    private val binding: CeMusicCategoryItemBinding,
    private val owner: LifecycleOwner,
    private val allClick: (category: MusicCategory) -> Unit,
    private val itemClick: (music: MusicBean) -> Unit,
    private val musicApply: (music: MusicBean) -> Unit,
    private val favoriteClick: (music: MusicBean, favorite: Boolean) -> Unit
) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        /**
         * Shared by every holder, so track views scrolled out of one category row can be reused by
         * another row.
         */
        private val sharedViewPool = RecyclerView.RecycledViewPool()
    }

    private val adapter by lazy {
        val binder = MusicCategoryItemViewBinder(
            owner,
            itemClick,
            musicApply,
            favoriteClick
        )
        @Suppress("UNCHECKED_CAST")
        FeedListAdapter(mapOf(binder.modelClass to binder) as Map<Class<out Any>, FeedListAdapter.FeedItemViewBinder<Any, RecyclerView.ViewHolder>>)
    }

    private var category: MusicCategory? = null

    init {
        binding.itemList.setRecycledViewPool(sharedViewPool)
        // Each holder adds its own observer, so on destroy the shared pool may be cleared several
        // times.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) sharedViewPool.clear()
        })
    }

    fun bind(model: MusicCategory) {
        this.category = model

        // For example, 2 tracks give 2 rows, 5 tracks give 3, and an empty list still gives 1.
        binding.itemList.layoutManager = GridLayoutManager(
            binding.itemList.context,
            // At most three rows; a grid needs at least one span
            3.coerceAtMost(model.tracks.size).coerceAtLeast(1),
            RecyclerView.HORIZONTAL,
            false
        )

        binding.itemList.adapter = adapter
        binding.itemList.itemAnimator = null
        // The unchecked cast matches the adapter's Any-typed map built above.
        adapter.submitList(model.tracks as List<Any>)

        binding.categoryName.text = model.title
        binding.viewAll.setOnClickListener(object : ClickHandler() {
            override fun onClick() {
                // Receives the category captured at this bind, so a recycled holder reports the
                // category it now shows.
                allClick(model)
            }
        })
    }
}
