/*
 * Hosts the music sheet: a two-page pager with discover and favorite lists, a search sheet, and a
 * bar for the currently selected track. The selected track comes from the music file LiveData of
 * the activity-scoped MusicViewModel. When that value changes, MusicFileCallback fills the bar
 * with title and cover, and it moves a playing-state observer from the previous track to the new
 * one. Playback goes through the MusicPlayer singleton, and playerId keeps the id from the last
 * play call so that the bar and the lifecycle methods stop, pause and resume that player. The
 * static accessors let the inner listener classes read and write the fragment's fields.
 */
package org.daldazo.vision.fenriro.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;


import org.daldazo.vision.fenriro.databinding.CeFragmentMusicBinding;
import org.daldazo.vision.fenriro.dialog.BottomSheetFragment;
import org.daldazo.vision.fenriro.music.search.SearchFullBottomSheetFragment;

import org.daldazo.vision.fenriro.R;

import org.daldazo.vision.fenriro.util.ClickHandler;
import org.daldazo.vision.fenriro.util.DisplayUtils;

public final class MusicFragment extends BottomSheetFragment {
   /**
    * Assigned in onCreateView; every later read throws if it is still null.
    */
   public CeFragmentMusicBinding binding;
   /**
    * Taken from the activity's ViewModelProvider, so it is the same instance that any other user
    * scoped to this activity gets.
    */
   public MusicViewModel musicViewModel;
   /**
    * Tab title string resources indexed by pager position: 0 is discover and 1 is favorites.
    */
   public final Integer[] tabs;
   /**
    * The track whose playing state currentMusicObserver is registered on; MusicFileCallback
    * replaces both together.
    */
   public MusicBean currentMusic;
   public Observer<Boolean> currentMusicObserver;
   /**
    * Id returned by the last MusicPlayer.play call. It starts at 0 and is kept after stop, so
    * later stop, pause and resume calls still use it.
    */
   public int playerId;


   public MusicFragment() {
      this.tabs = new Integer[]{R.string.ce_music_discover, R.string.ce_music_favorite};
   }

   /**
    * Finishes the whole host activity, not just this sheet; does nothing when getActivity returns
    * null.
    */
   public static final void onBackClick(MusicFragment fragment, View it) {
      Intrinsics.checkNotNullParameter(fragment, "this$0");
      Activity activity = fragment.getActivity();
      if (activity != null) {
         activity.finish();
      }

   }

   /**
    * Lets a LiveData observer lambda forward its value to a Kotlin Function1.
    */
   public static final void invokeCallback(Function1 function, Object value) {
      Intrinsics.checkNotNullParameter(function, "$tmp0");
      function.invoke(value);
   }

   /**
    * Toggles playback: if this track is playing, it stops the stored player id; otherwise it
    * starts the file and stores the new id. Two calls in a row therefore start and then stop the
    * same track.
    */
   public final void playMusic(MusicBean music, File file) {
      Intrinsics.checkNotNullParameter(music, "music");
      Intrinsics.checkNotNullParameter(file, "file");
      MusicPlayer player = MusicPlayer.INSTANCE;
      if (player.isPlaying(music)) {
         player.stop(this.playerId);
      } else {
         this.playerId = player.play(music, file);
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      // attachToRoot is false because the fragment framework adds the returned root to the
      // container itself.
      CeFragmentMusicBinding inflated = CeFragmentMusicBinding.inflate(inflater, container, false);
      Intrinsics.checkNotNullExpressionValue(inflated, "inflate(inflater, container, false)");
      this.binding = inflated;
      if (inflated == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
      }

      View root = inflated.getRoot();
      Intrinsics.checkNotNullExpressionValue(root, "binding.root");
      return root;
   }

   @Override
   public void onDestroy() {
      // Stops the last player id so playback does not continue after the fragment is destroyed.
      super.onDestroy();
      MusicPlayer.INSTANCE.stop(this.playerId);
   }

   @Override
   public void onPause() {
      super.onPause();
      // Pause and resume follow the fragment lifecycle on the same stored id, so leaving the
      // screen and coming back pauses and then resumes that player.
      MusicPlayer.INSTANCE.pause(this.playerId);
   }

   @Override
   public void onResume() {
      super.onResume();
      MusicPlayer.INSTANCE.resume(this.playerId);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      FragmentActivity activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      // Scoped to the activity rather than the fragment, so the selected track set from the tab
      // fragments reaches this fragment through the shared LiveData.
      this.musicViewModel = new ViewModelProvider(activity).get(MusicViewModel.class);
      CeFragmentMusicBinding binding = this.binding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
      }

      MusicFragment fragment = this;
      binding.close.setOnClickListener(it -> onBackClick(fragment, it));
      binding = this.binding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
      }

      // Tapping the bar toggles the selected track with the same stop/play logic as playMusic.
      // When no track is selected, the tap does nothing.
      binding.currentMusic.llCurrentMusic.setOnClickListener(new ClickHandler() {
         @Override
         public void onClick() {
            MusicViewModel viewModel = MusicFragment.getMusicViewModel(MusicFragment.this);
            if (viewModel == null) {
               Intrinsics.throwUninitializedPropertyAccessException("musicViewModel");
            }

            // Unchecked cast: the LiveData value is used as a Pair of the track and its local
            // file.
            Pair<MusicBean, File> musicFile = (Pair) viewModel.getMusicFile().getValue();
            if (musicFile != null) {
               MusicFragment owner = MusicFragment.this;
               MusicPlayer player = MusicPlayer.INSTANCE;
               if (player.isPlaying(musicFile.getFirst())) {
                  player.stop(MusicFragment.getPlayerId(owner));
               } else {
                  MusicFragment.setPlayerId(owner, player.play(musicFile.getFirst(), musicFile.getSecond()));
               }
            }

         }
      });
      binding = this.binding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
      }

      // Clearing the file makes MusicFileCallback hide the bar and detach its observer. Clearing
      // the category as well resets the whole selection.
      binding.currentMusic.ivClose.setOnClickListener(new ClickHandler() {
         @Override
         public void onClick() {
            MusicViewModel viewModel = MusicFragment.getMusicViewModel(MusicFragment.this);
            if (viewModel == null) {
               Intrinsics.throwUninitializedPropertyAccessException("musicViewModel");
            }

            viewModel.getMusicFile().setValue(null);
            viewModel = MusicFragment.getMusicViewModel(MusicFragment.this);
            if (viewModel == null) {
               Intrinsics.throwUninitializedPropertyAccessException("musicViewModel");
            }

            viewModel.setMusicCategory(null);
         }
      });
      binding = this.binding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
      }

      // Opens search as a child-managed bottom sheet tagged "search".
      binding.searchLl.setOnClickListener(new ClickHandler() {
         @Override
         public void onClick() {
            (new SearchFullBottomSheetFragment()).show(MusicFragment.this.getChildFragmentManager(), "search");
         }
      });
      binding = this.binding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
      }

      // getCount must not exceed the length of tabs, because getPageTitle indexes tabs by
      // position.
      binding.viewPager.setAdapter(new FragmentStatePagerAdapter(this.getChildFragmentManager()) {
         @Override
         public int getCount() {
            return 2;
         }

         @Override
         public Fragment getItem(int position) {
            // Position 0 is discover; every other position gets a new favorites page.
            return position == 0 ? new MusicDiscoverFragment() : new MusicFavoriteListFragment();
         }

         @Override
         public CharSequence getPageTitle(int position) {
            MusicFragment owner = MusicFragment.this;
            String title = owner.getString(MusicFragment.getTabs(owner)[position].intValue());
            Intrinsics.checkNotNullExpressionValue(title, "getString(tabs[position])");
            return title;
         }
      });
      binding = this.binding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
      }

      TabLayout tabLayout = binding.tabLayout;
      CeFragmentMusicBinding pagerBinding = this.binding;
      if (pagerBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
      }

      // setupWithViewPager builds the tabs from getPageTitle, so the tab labels come from tabs.
      tabLayout.setupWithViewPager(pagerBinding.viewPager);
      MusicViewModel viewModel = this.musicViewModel;
      if (viewModel == null) {
         Intrinsics.throwUninitializedPropertyAccessException("musicViewModel");
      }

      LiveData musicFile = viewModel.getMusicFile();
      // Observing with the view lifecycle owner removes this observer when the view is destroyed,
      // so a recreated view does not get a second one.
      LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();

      // Shows the selected music with its cover and follows its playing state.
      final class MusicFileCallback extends Lambda implements Function1 {
         MusicFileCallback() {
            super(1);
         }

         /**
          * Called for each playing-state change of the selected track while the view is alive.
          */
         void onPlayingChanged(MusicFragment owner, Boolean playing) {
            Intrinsics.checkNotNullParameter(owner, "this$0");
            CeFragmentMusicBinding binding = MusicFragment.getBinding(owner);
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            View playImage = binding.currentMusic.playImage;
            Intrinsics.checkNotNullExpressionValue(playImage, "binding.currentMusic.playImage");
            // The play icon shows while stopped and the animation shows while playing, never both.
            playImage.setVisibility(!playing ? View.VISIBLE : View.GONE);
            CeFragmentMusicBinding lottieBinding = MusicFragment.getBinding(owner);
            if (lottieBinding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            View lottie = lottieBinding.currentMusic.lottieLikeanim;
            Intrinsics.checkNotNullExpressionValue(lottie, "binding.currentMusic.lottieLikeanim");
            Intrinsics.checkNotNullExpressionValue(playing, "playing");
            lottie.setVisibility(!playing.booleanValue() ? View.GONE : View.VISIBLE);
            CeFragmentMusicBinding animBinding = MusicFragment.getBinding(owner);
            // The animation is played or paused rather than reset, so it continues from its
            // current frame when playback resumes.
            if (playing) {
               if (animBinding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
               }

               animBinding.currentMusic.lottieLikeanim.playAnimation();
            } else {
               if (animBinding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
               }

               animBinding.currentMusic.lottieLikeanim.pauseAnimation();
            }
         }

         /**
          * Generic Function1 entry point; it casts the LiveData value and forwards it to the typed
          * invoke.
          */
         @Override
         public Object invoke(Object value) {
            this.invoke((Pair) value);
            return Unit.INSTANCE;
         }

         public final void invoke(Pair<MusicBean, ? extends File> it) {
            CeFragmentMusicBinding binding = MusicFragment.getBinding(MusicFragment.this);
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
            }

            View llCurrentMusic = binding.currentMusic.llCurrentMusic;
            Intrinsics.checkNotNullExpressionValue(llCurrentMusic, "binding.currentMusic.llCurrentMusic");
            // The bar is shown only while a track is selected.
            llCurrentMusic.setVisibility(it != null ? View.VISIBLE : View.GONE);
            if (it != null) {
               MusicBean music = it.getFirst();
               MusicBean previousMusic = MusicFragment.getCurrentMusic(MusicFragment.this);
               Observer previousObserver = MusicFragment.getCurrentMusicObserver(MusicFragment.this);
               // The old observer is detached before switching; otherwise state changes of the
               // previous track would keep toggling this bar's icons.
               if (previousMusic != null && previousObserver != null) {
                  MusicPlayer.INSTANCE.playingState(previousMusic).removeObserver(previousObserver);
               }
               MusicFragment.setCurrentMusic(MusicFragment.this, music);
               CeFragmentMusicBinding titleBinding = MusicFragment.getBinding(MusicFragment.this);
               if (titleBinding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
               }

               titleBinding.currentMusic.tvMusicName.setText(music.getTitle());
               CeFragmentMusicBinding coverBinding = MusicFragment.getBinding(MusicFragment.this);
               if (coverBinding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
               }

               // The default cover is shown while the image loads and again below if loading
               // fails.
               RequestBuilder builder = (RequestBuilder)Glide.with(coverBinding.currentMusic.ivMusicCover)
                        .load(music.getCoverUrl())
                        .placeholder(R.drawable.ce_music_default_cover);
               DisplayUtils displayUtils = DisplayUtils.INSTANCE;
               CeFragmentMusicBinding rootBinding = MusicFragment.getBinding(MusicFragment.this);
               if (rootBinding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
               }

               Context context = rootBinding.getRoot().getContext();
               Intrinsics.checkNotNullExpressionValue(context, "binding.root.context");
               // Rounds the cover corners with a 4 dp radius, which dpToPx converts for the
               // current context.
               RequestBuilder roundedBuilder = (RequestBuilder)builder.apply(RequestOptions.bitmapTransform(new RoundedCorners(displayUtils.dpToPx(context, 4.0F)))).error(R.drawable.ce_music_default_cover);
               CeFragmentMusicBinding targetBinding = MusicFragment.getBinding(MusicFragment.this);
               if (targetBinding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
               }

               roundedBuilder.into(targetBinding.currentMusic.ivMusicCover);
               MusicFragment owner = MusicFragment.this;
               // A new observer is stored for each selection so that a later removeObserver
               // receives exactly the instance that was registered.
               MusicFragment.setCurrentMusicObserver(owner, (Observer<Boolean>) playing -> onPlayingChanged(owner, playing));
               Observer observer = MusicFragment.getCurrentMusicObserver(MusicFragment.this);
               Intrinsics.checkNotNull(observer);
               // Bound to the view lifecycle, so this observer is also dropped when the view is
               // destroyed, even without removeObserver.
               MusicPlayer.INSTANCE.playingState(music).observe(MusicFragment.this.getViewLifecycleOwner(), observer);
            } else if (MusicFragment.getCurrentMusic(MusicFragment.this) != null) {
               Observer observer = MusicFragment.getCurrentMusicObserver(MusicFragment.this);
               if (observer != null) {
                  MusicFragment owner = MusicFragment.this;
                  MusicPlayer player = MusicPlayer.INSTANCE;
                  MusicBean music = MusicFragment.getCurrentMusic(owner);
                  Intrinsics.checkNotNull(music);
                  player.playingState(music).removeObserver(observer);
               }

               MusicFragment.setCurrentMusic(MusicFragment.this, null);
            }

         }
      }

      Function1 callback = new MusicFileCallback();
      // Each change of the selected file, including null, runs MusicFileCallback.
      musicFile.observe(lifecycleOwner, value -> invokeCallback(callback, value));
   }

   /**
    * These static accessors give the inner listener and callback classes access to the fragment's
    * fields through an explicit fragment argument.
    */
   public static final CeFragmentMusicBinding getBinding(MusicFragment fragment) {
      return fragment.binding;
   }

   public static final MusicViewModel getMusicViewModel(MusicFragment fragment) {
      return fragment.musicViewModel;
   }

   public static final Integer[] getTabs(MusicFragment fragment) {
      return fragment.tabs;
   }

   public static final MusicBean getCurrentMusic(MusicFragment fragment) {
      return fragment.currentMusic;
   }

   public static final void setCurrentMusic(MusicFragment fragment, MusicBean music) {
      fragment.currentMusic = music;
   }

   public static final Observer getCurrentMusicObserver(MusicFragment fragment) {
      return fragment.currentMusicObserver;
   }

   public static final void setCurrentMusicObserver(MusicFragment fragment, Observer observer) {
      fragment.currentMusicObserver = observer;
   }

   public static final int getPlayerId(MusicFragment fragment) {
      return fragment.playerId;
   }

   public static final void setPlayerId(MusicFragment fragment, int playerId) {
      fragment.playerId = playerId;
   }
}
