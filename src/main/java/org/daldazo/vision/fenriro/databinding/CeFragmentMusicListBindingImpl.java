/*
 * Binds the music-list fragment layout into the fields of CeFragmentMusicListBinding. The
 * constructor maps a 13-slot view array and casts each slot into the parent constructor. It then
 * registers four included bindings, keeps the root LinearLayout and calls invalidateAll. Include
 * changes come in through onFieldChange and each sets its own bit in mDirtyFlags. executeBindings
 * clears the bits and drives all four includes, and hasPendingBindings, invalidateAll and
 * setLifecycleOwner also fan out to those same four includes.
 */
package org.daldazo.vision.fenriro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.daldazo.vision.fenriro.BR;
import org.daldazo.vision.fenriro.R;

public class CeFragmentMusicListBindingImpl extends CeFragmentMusicListBinding
{
	@Nullable
	public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(13);
	@Nullable
	public static final SparseIntArray sViewsWithIds = new SparseIntArray();

	@NonNull
	public final LinearLayout mboundView0;
	/**
	 * Bit 1 is the empty include, 2 current music, 4 loading, 8 error and 16 a full rebind. It
	 * starts at -1 and is replaced by 16 in the constructor's invalidateAll.
	 */
	public long mDirtyFlags = -1L;

	static
	{
		sIncludes.setIncludes(0, new String[]{"ce_layout_current_music"}, new int[]{5}, new int[]{R.layout.ce_layout_current_music});
		sIncludes.setIncludes(1, new String[]{"ce_layout_normal_empty", "ce_layout_normal_loading", "ce_layout_normal_error"}, new int[]{2, 3, 4}, new int[]{R.layout.ce_layout_normal_empty, R.layout.ce_layout_normal_loading, R.layout.ce_layout_normal_error});
		sViewsWithIds.put(R.id.list_title, 6);
		sViewsWithIds.put(R.id.close, 7);
		sViewsWithIds.put(R.id.search_ll, 8);
		sViewsWithIds.put(R.id.text111, 9);
		sViewsWithIds.put(R.id.tab_layout, 10);
		sViewsWithIds.put(R.id.refresh_layout, 11);
		sViewsWithIds.put(R.id.feed_list, 12);
	}

	public CeFragmentMusicListBindingImpl(@Nullable DataBindingComponent paramDataBindingComponent, @NonNull View paramView)
	{
		// 13 must be greater than the highest slot index used in the static maps, which is 12.
		this(paramDataBindingComponent, paramView, mapBindings(paramDataBindingComponent, paramView, 13, sIncludes, sViewsWithIds));
	}

	public CeFragmentMusicListBindingImpl(DataBindingComponent paramDataBindingComponent, View paramView, Object[] arrayOfObject)
	{
		// 4 observed fields match cases 0 to 3 in onFieldChange. The casts follow the parent
		// constructor's parameter order, not slot order, so slot 7 comes before slot 1.
		super(paramDataBindingComponent, paramView, 4, (ImageView) arrayOfObject[7], (FrameLayout) arrayOfObject[1], (CeLayoutCurrentMusicBinding) arrayOfObject[5], (CeLayoutNormalEmptyBinding) arrayOfObject[2], (RecyclerView) arrayOfObject[12], (TextView) arrayOfObject[6], (CeLayoutNormalLoadingBinding) arrayOfObject[3], (SwipeRefreshLayout) arrayOfObject[11], (CeLayoutNormalErrorBinding) arrayOfObject[4], (LinearLayout) arrayOfObject[8], (TabLayout) arrayOfObject[10], (TextView) arrayOfObject[9]);

		this.container.setTag(null);
		setContainedBinding(this.currentMusicLayout);
		setContainedBinding(this.normalEmptyLayout);
		setContainedBinding(this.normalLoadingLayout);
		// The final root field is assigned after the super call and before invalidateAll. Its tag
		// is then cleared like the container's.
		this.mboundView0 = ((LinearLayout) arrayOfObject[0]);
		this.mboundView0.setTag(null);
		setContainedBinding(this.normalErrorLayout);
		setRootTag(paramView);
		invalidateAll();
	}

	public final boolean onChangeCurrentMusicLayout(CeLayoutCurrentMusicBinding paramCeLayoutCurrentMusicBinding, int paramInt)
	{
		// Only a whole-include change counts. The lock covers just the flag update, and true tells
		// the caller the change was taken.
		if (paramInt != BR._all)
			return false;
		else
		{
			synchronized (this)
			{
				this.mDirtyFlags |= 2L;
			}
			return true;
		}
	}

	public final boolean onChangeEmptyLayout(CeLayoutNormalEmptyBinding paramCeLayoutNormalEmptyBinding, int paramInt)
	{
		if (paramInt != BR._all)
			return false;
		else
		{
			synchronized (this)
			{
				this.mDirtyFlags |= 1L;
			}
			return true;
		}
	}

	public final boolean onChangeErrorLayout(CeLayoutNormalErrorBinding paramCeLayoutNormalErrorBinding, int paramInt)
	{
		if (paramInt != BR._all)
			return false;
		else
		{
			synchronized (this)
			{
				this.mDirtyFlags |= 8L;
			}
			return true;
		}
	}

	public final boolean onChangeLoadingLayout(CeLayoutNormalLoadingBinding paramCeLayoutNormalLoadingBinding, int paramInt)
	{
		if (paramInt != BR._all)
			return false;
		else
		{
			synchronized (this)
			{
				this.mDirtyFlags |= 4L;
			}
			return true;
		}
	}

	@Override
	public void executeBindings()
	{
		synchronized (this)
		{
			// Clearing before the includes run means a change reported during the pass sets a new
			// bit and is not lost.
			this.mDirtyFlags = 0L;
		}
		executeBindingsOn(this.normalEmptyLayout);
		executeBindingsOn(this.normalLoadingLayout);
		executeBindingsOn(this.normalErrorLayout);
		executeBindingsOn(this.currentMusicLayout);
	}

	@Override
	public boolean hasPendingBindings()
	{
		synchronized (this)
		{
			// This binding's own bits are read under the lock. The includes are then asked one by
			// one, outside it, until one reports work.
			if (this.mDirtyFlags != 0L)
				return true;
		}
		if (this.normalEmptyLayout.hasPendingBindings())
			return true;
		if (this.normalLoadingLayout.hasPendingBindings())
			return true;
		if (this.normalErrorLayout.hasPendingBindings())
			return true;
		if (this.currentMusicLayout.hasPendingBindings())
			return true;
		return false;
	}

	@Override
	public void invalidateAll()
	{
		synchronized (this)
		{
			// 16 is one bit above the four field bits, so a full rebind is never confused with a
			// single include change.
			this.mDirtyFlags = 16L;
		}
		this.normalEmptyLayout.invalidateAll();
		this.normalLoadingLayout.invalidateAll();
		this.normalErrorLayout.invalidateAll();
		this.currentMusicLayout.invalidateAll();
		requestRebind();
	}

	@Override
	public boolean onFieldChange(int paramInt1, Object paramObject, int paramInt2)
	{
		// Here field 1 is the current-music include and field 3 the error include. Example: field
		// 1 with BR._all sets bit 2, and a later field 3 change makes the flags 2 | 8 = 10.
		switch (paramInt1)
		{
			case 0:
				return onChangeEmptyLayout((CeLayoutNormalEmptyBinding) paramObject, paramInt2);
			case 1:
				return onChangeCurrentMusicLayout((CeLayoutCurrentMusicBinding) paramObject, paramInt2);
			case 2:
				return onChangeLoadingLayout((CeLayoutNormalLoadingBinding) paramObject, paramInt2);
			case 3:
				return onChangeErrorLayout((CeLayoutNormalErrorBinding) paramObject, paramInt2);
		}
		return false;
	}

	@Override
	public void setLifecycleOwner(@Nullable LifecycleOwner paramLifecycleOwner)
	{
		// The parent call comes first, then each of the four includes receives the same owner.
		super.setLifecycleOwner(paramLifecycleOwner);
		this.normalEmptyLayout.setLifecycleOwner(paramLifecycleOwner);
		this.normalLoadingLayout.setLifecycleOwner(paramLifecycleOwner);
		this.normalErrorLayout.setLifecycleOwner(paramLifecycleOwner);
		this.currentMusicLayout.setLifecycleOwner(paramLifecycleOwner);
	}

	@Override
	public boolean setVariable(int paramInt, @Nullable Object paramObject)
	{
		return true;
	}
}
