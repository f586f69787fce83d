/*
 * One music row: bind fills the title, author, duration and cover for a MusicBean, wires three
 * click callbacks, and subscribes to three LiveData sources tied to that bean. The sources are
 * MusicDownloader load state, MusicPlayer playing state and SelectionStore selection by id. The
 * observers are kept in fields so unbind can remove those exact instances from the LiveData of the
 * previously bound model, and bind always calls unbind first. The load-state and playing-state
 * callbacks both set the play icon, and each reads the other's input (the playing value, or the
 * spinner's visibility). Both apply the same rule: the icon shows only when the track is neither
 * loading nor playing.
 */
package org.daldazo.vision.fenriro.music;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import org.daldazo.vision.fenriro.R;

import org.daldazo.vision.fenriro.databinding.CeMusicCategoryInnerItemBinding;


import kotlin.Unit;

import org.daldazo.vision.fenriro.util.ClickHandler;
import org.daldazo.vision.fenriro.util.ConnectivityChecker;
import org.daldazo.vision.fenriro.util.DisplayUtils;
import org.daldazo.vision.fenriro.util.DurationFormatter;

public final class MusicCategoryItemViewHolder extends RecyclerView.ViewHolder {

    public final CeMusicCategoryInnerItemBinding binding;
    public final LifecycleOwner owner;
    public final Function1<MusicBean, Unit> itemClick;
    public final Function1<MusicBean, Unit> applyClick;
    public final Function2<MusicBean, Boolean, Unit> favoriteClick;
    /**
     * The last bound bean; unbind uses it to find the LiveData to detach from, so it must not
     * change between bind and unbind.
     */
    public MusicBean model;
    public Observer<LoadState> stateObserver;
    public Observer<Boolean> favoriteObserver;
    public Observer<Boolean> selectedObserver;
    /**
     * Computed once per holder and applied to the root's layout params on each bind; for example,
     * a 1080-pixel-wide screen and a dpToPx result of 78 give 1002.
     */
    public int itemWidth;

    public MusicCategoryItemViewHolder(CeMusicCategoryInnerItemBinding binding, LifecycleOwner owner,
                                       Function1<? super MusicBean, Unit> itemClick, Function1<? super MusicBean, Unit> applyClick,
                                       Function2<? super MusicBean, ? super Boolean, Unit> favoriteClick) {

        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(itemClick, "itemClick");
        Intrinsics.checkNotNullParameter(applyClick, "applyClick");
        Intrinsics.checkNotNullParameter(favoriteClick, "favoriteClick");

        this.binding = binding;
        this.owner = owner;
        this.itemClick = (Function1<MusicBean, Unit>) itemClick;
        this.applyClick = (Function1<MusicBean, Unit>) applyClick;
        this.favoriteClick = (Function2<MusicBean, Boolean, Unit>) favoriteClick;

        // Item spans the screen width minus a 26dp margin
        int screenWidth = DisplayUtils.INSTANCE.screenSize(binding.getRoot().getContext())[0];
        Context context = binding.getRoot().getContext();
        Intrinsics.checkNotNullExpressionValue(context, "binding.root.context");
        this.itemWidth = screenWidth - DisplayUtils.INSTANCE.dpToPx(context, 26.0F);
    }

    /**
     * The spinner shows only while loading. The play icon is hidden while loading and also
     * whenever the track is favorited.
     */
    public static final void onStateChanged(MusicCategoryItemViewHolder holder, MusicBean model, LoadState state) {
        Intrinsics.checkNotNullParameter(holder, "this$0");
        Intrinsics.checkNotNullParameter(model, "$model");
        View progressView = holder.binding.progressView;
        Intrinsics.checkNotNullExpressionValue(progressView, "binding.progressView");
        // The spinner shows only for the Loading singleton; any other state hides it.
        progressView.setVisibility(Intrinsics.areEqual(state, LoadState.Loading.INSTANCE) ? View.VISIBLE : View.GONE);
        View playImage = holder.binding.playImage;
        Intrinsics.checkNotNullExpressionValue(playImage, "binding.playImage");
        if (Intrinsics.areEqual(state, LoadState.Loading.INSTANCE)) {
            playImage.setVisibility(View.GONE);
        } else {
            // A playing state with no value yet counts as not playing, so the play icon shows once
            // loading ends.
            Boolean value = MusicPlayer.INSTANCE.playingState(model).getValue();
            if (value == null) {
                value = false;
            }
            playImage.setVisibility(value ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Fed by MusicPlayer.playingState. When the value is true it hides the play icon, shows and
     * animates the like animation, and shows the use-music button.
     */
    public static final void onFavoriteChanged(MusicCategoryItemViewHolder holder, Boolean isFavorite) {
        Intrinsics.checkNotNullParameter(holder, "this$0");
        View playImage = holder.binding.playImage;
        Intrinsics.checkNotNullExpressionValue(playImage, "binding.playImage");
        boolean visiblePlay = !isFavorite;
        if (visiblePlay) {
            View progressView = holder.binding.progressView;
            Intrinsics.checkNotNullExpressionValue(progressView, "binding.progressView");
            // Also hides the play icon while the spinner is up, so this callback gives the same
            // result as onStateChanged whichever of the two runs last.
            visiblePlay = progressView.getVisibility() == View.VISIBLE ? false : true;
        }

        playImage.setVisibility(visiblePlay ? View.VISIBLE : View.GONE);
        View likeView = holder.binding.lottieLikeanim;
        Intrinsics.checkNotNullExpressionValue(isFavorite, "it");
        likeView.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
        View useMusicView = holder.binding.useMusic;
        Intrinsics.checkNotNullExpressionValue(useMusicView, "binding.useMusic");
        useMusicView.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
        LottieAnimationView animation = holder.binding.lottieLikeanim;
        // Pauses rather than resets, so the animation resumes from its current frame the next time
        // the value is true.
        if (isFavorite) {
            animation.playAnimation();
        } else {
            animation.pauseAnimation();
        }
    }

    /**
     * The selected flag set here is what the favorite click reads to work out the value it
     * requests.
     */
    public static final void onSelectedChanged(MusicCategoryItemViewHolder holder, Boolean isSelected) {
        Intrinsics.checkNotNullParameter(holder, "this$0");
        ImageView favoriteIcon = holder.binding.favoriteIcon;
        Intrinsics.checkNotNullExpressionValue(isSelected, "it");
        favoriteIcon.setSelected(isSelected);
    }

    public final void bind(final MusicBean model) {
        Intrinsics.checkNotNullParameter(model, "model");
        // Detaches observers from the old model's LiveData before the fields are overwritten;
        // otherwise a reused row would keep getting updates for the previous track.
        unbind();
        this.model = model;
        ViewGroup.LayoutParams layoutParams = binding.getRoot().getLayoutParams();
        // Width is reapplied each bind in case the adapter or parent replaced the params.
        layoutParams.width = itemWidth;
        binding.getRoot().setLayoutParams(layoutParams);
        binding.rootLayout.setOnClickListener(new ClickHandler() {
            @Override
            public void onClick() {
                // Each listener captures this call's model parameter, so a click reports the bean
                // bound at that time, not a later one.
                itemClick.invoke(model);
            }
        });
        binding.useMusic.setOnClickListener(new ClickHandler() {
            @Override
            public void onClick() {
                applyClick.invoke(model);
            }
        });
        binding.favoriteIcon.setOnClickListener(new ClickHandler() {
            @Override
            public void onClick() {
                // Requests the opposite of the icon's current selected state; the icon changes
                // only when SelectionStore reports the new state back through onSelectedChanged.
                favoriteClick.invoke(model, !binding.favoriteIcon.isSelected());
            }
        });

        // Offline, no request is made and imgSound shows the default cover.
        if (ConnectivityChecker.isConnected(binding.imgSound.getContext())) {
            // Shows the default cover while loading and again on error, with 8dp corners applied
            // as a bitmap transform.
            RequestBuilder requestBuilder = Glide.with(binding.imgSound)
                    .load(model.getCoverUrl())
                    .placeholder(R.drawable.ce_music_default_cover);

            DisplayUtils display = DisplayUtils.INSTANCE;
            Context context = binding.getRoot().getContext();
            Intrinsics.checkNotNullExpressionValue(context, "binding.root.context");
            int cornerRadius = display.dpToPx(context, 8.0F);
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius));
            requestBuilder = (RequestBuilder) requestBuilder.apply(requestOptions)
                    .error(R.drawable.ce_music_default_cover);

            requestBuilder.into(binding.imgSound);
        } else {
            // Clearing cancels any Glide request still pending for this view from an earlier bind,
            // so a late image cannot replace the default cover.
            Glide.with(binding.imgSound).clear(binding.imgSound);
            binding.imgSound.setImageResource(R.drawable.ce_music_default_cover);
        }

        binding.titleText.setText(model.getTitle());
        binding.contentText.setText(model.getAuthor());
        binding.timeText.setText(DurationFormatter.format(model.getDuration()));
        final MusicCategoryItemViewHolder holder = this;
        // Stored in a field rather than passed inline so unbind can remove this exact instance.
        this.stateObserver = new Observer<LoadState>() {
            @Override
            public final void onChanged(LoadState it) {
                onStateChanged(holder, model, it);
            }
        };
        LiveData liveData = MusicDownloader.INSTANCE.stateOf(model);
        LifecycleOwner lifecycleOwner = owner;
        Observer observer = stateObserver;
        Intrinsics.checkNotNull(observer);
        // observe delivers the current value right away if the owner is at least started, so the
        // row shows its state as soon as it is bound.
        liveData.observe(lifecycleOwner, observer);
        this.favoriteObserver = new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean it) {
                onFavoriteChanged(holder, it);
            }
        };
        liveData = MusicPlayer.INSTANCE.playingState(model);
        lifecycleOwner = owner;
        observer = favoriteObserver;
        Intrinsics.checkNotNull(observer);
        liveData.observe(lifecycleOwner, observer);
        this.selectedObserver = new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean selected) {
                onSelectedChanged(holder, selected);
            }
        };
        // Selection is looked up by id, not by bean, unlike the other two sources.
        liveData = SelectionStore.INSTANCE.selectedState(model.getId());
        lifecycleOwner = owner;
        observer = selectedObserver;
        Intrinsics.checkNotNull(observer);
        liveData.observe(lifecycleOwner, observer);

    }

    /**
     * Does nothing before the first bind. removeObserver only detaches if stateOf, playingState
     * and selectedState return, for the stored model, the same LiveData instances that bind
     * observed.
     */
    public final void unbind() {
        MusicBean current = this.model;
        if (current != null) {
            Observer<LoadState> state = this.stateObserver;
            if (state != null) {
                MusicDownloader.INSTANCE.stateOf(current).removeObserver(state);
            }

            this.stateObserver = null;
            Observer<Boolean> favorite = this.favoriteObserver;
            if (favorite != null) {
                MusicPlayer.INSTANCE.playingState(current).removeObserver(favorite);
            }

            this.favoriteObserver = null;
            Observer<Boolean> selected = this.selectedObserver;
            if (selected != null) {
                SelectionStore.INSTANCE.selectedState(current.getId()).removeObserver(selected);
            }

            this.selectedObserver = null;
        }
    }
}
