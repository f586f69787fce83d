/*
 * Full-height search sheet. It lists saved queries until text is typed, then shows the typed query
 * as a single suggestion. Queries are stored as one comma-joined string in PreferenceStore.
 * saveSearchHistory, loadHistory and deleteHistoryItem parse or rewrite that string. historyItems
 * is the same list object the adapter displays, so each change to it is followed by a notify.
 * Running a query, either from the keyboard's search action or from a row tap, opens
 * MusicSearchResultFragment as a child dialog.
 */
package org.daldazo.vision.fenriro.music.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.daldazo.vision.fenriro.R;

import org.daldazo.vision.fenriro.dialog.BottomSheetFragment;
import org.daldazo.vision.fenriro.music.MusicSearchResultFragment;


import org.daldazo.vision.fenriro.util.DisplayUtils;
import org.daldazo.vision.fenriro.util.KeyboardUtils;
import org.daldazo.vision.fenriro.util.PreferenceStore;

public class SearchFullBottomSheetFragment extends BottomSheetFragment {

  public EditText searchEditText;
  public SearchAdapter adapter;
  public View clearButton;
  /**
   * Shared with SearchAdapter through setItems, so it holds either the parsed history or one
   * suggestion item, never both.
   */
  public final ArrayList<SearchItem> historyItems = new ArrayList<>();

  private void onCloseClicked(View view) {
    KeyboardUtils.INSTANCE.hideKeyboard(searchEditText);
    dismiss();
  }

  private void onCancelClicked(View view) {
    KeyboardUtils.INSTANCE.hideKeyboard(searchEditText);
    dismiss();
  }

  /**
   * Opens results with the trimmed text but saves the untrimmed text to history.
   */
  private boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      MusicSearchResultFragment.Companion.newInstance(view.getText().toString().trim())
          .show(getChildFragmentManager(), "result");
      saveSearchHistory(view.getText().toString());
    }
    // Returning false leaves the action unconsumed, so the editor's default handling still runs.
    return false;
  }

  private void onClearClicked(View view) {
    searchEditText.setText(null);
  }

  // The history is kept as one comma-separated string; a repeated query is moved to the front.
  public final void saveSearchHistory(String name) {
    String history = new PreferenceStore(requireContext()).getString(PreferenceStore.KEY_SEARCH_HISTORY);
    // Empty pieces from doubled or trailing commas are skipped, so an empty stored string yields
    // no entries.
    String[] items = history.split(",");
    List<String> temp = new ArrayList<>();
    for (String item : items) {
      if (!item.isEmpty()) {
        temp.add(item);
      }
    }
    // A new name is stored with its own trailing comma; after the join this gives a doubled comma
    // that reading discards, e.g. saving d over "a,b," writes "d,,a,b,".
    if (!temp.contains(name)) {
      temp.add(0, name + ",");
    } else {
      int index = temp.indexOf(name);
      // Swaps with the first entry, so for stored "a,b,c," saving c gives temp [c,b,a] and writes
      // "c,b,a,".
      Collections.swap(temp, index, 0);
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < temp.size(); i++) {
      sb.append(temp.get(i)).append(",");
    }
    history = sb.toString();
    new PreferenceStore(requireContext()).putString(PreferenceStore.KEY_SEARCH_HISTORY, history);
  }

  /**
   * Replaces whatever is listed with one non-history item, so the adapter shows it without a
   * selected icon.
   */
  public void showSuggestion(String query) {
    historyItems.clear();
    SearchItem object = new SearchItem(query, false);
    historyItems.add(object);
    adapter.notifyDataSetChanged();
  }

  /**
   * The refresh flag exists because onViewCreated calls this before initViews creates the adapter;
   * notifying then would dereference a null adapter.
   */
  public final void loadHistory(boolean refresh) {
    historyItems.clear();
    String history = new PreferenceStore(requireContext()).getString(PreferenceStore.KEY_SEARCH_HISTORY);
    String[] items = history.split(",");
    for (String item : items) {
      if (!item.isEmpty()) {
        SearchItem object = new SearchItem(item, true);
        historyItems.add(object);
      }
    }
    if (refresh) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Rebuilds the stored string from the names left in historyItems, so the list must hold only
   * history at this point, which holds because only history rows allow delete.
   */
  public final void deleteHistoryItem(int index) {
    historyItems.remove(index);
    adapter.notifyDataSetChanged();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < historyItems.size(); i++) {
      sb.append(historyItems.get(i).getName()).append(",");
    }
    String history = sb.toString();
    new PreferenceStore(requireContext()).putString(PreferenceStore.KEY_SEARCH_HISTORY, history);
  }

  public final void adjustDialogSize() {
    if (getDialog() == null || getDialog().getWindow() == null) {
      return;
    }
    DisplayUtils info = DisplayUtils.INSTANCE;
    // Height is the screen height minus the status bar, and the window is pinned to the bottom so
    // the sheet stops just below the status bar.
    int windowHeight = info.getScreenHeight(requireActivity()) - info.getStatusBarHeight(requireContext());
    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, windowHeight);
    getDialog().getWindow().setGravity(Gravity.BOTTOM);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.ce_search_bottomsheet, container, false);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Run in onStart because getDialog and its window may still be null earlier, in which case
    // adjustDialogSize returns without resizing.
    adjustDialogSize();
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fills historyItems before initViews hands the list to the adapter.
    loadHistory(false);
    initViews(view);
  }

  public final void initViews(View view) {
    final TextView cancelButton = view.findViewById(R.id.tv_cancel);
    searchEditText = view.findViewById(R.id.mEditText);
    clearButton = view.findViewById(R.id.clear_text);
    ImageView closeImageView = view.findViewById(R.id.close);
    closeImageView.setOnClickListener(v -> {
      onCloseClicked(v);
    });
    searchEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        // Removing itself makes this run only after the first layout, then the keyboard is shown
        // after a 200 ms delay.
        searchEditText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        searchEditText.postDelayed(this::focusSearchEdit, 200);
      }
      private void focusSearchEdit() { KeyboardUtils.INSTANCE.showKeyboard(searchEditText); }
    });

    RecyclerView recyclerView = view.findViewById(R.id.mRv);

    cancelButton.setOnClickListener(v -> {
      onCancelClicked(v);
    });

    searchEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String search = s.toString().trim();
        // Trimmed text decides the mode, so input of only spaces reloads history; INVISIBLE keeps
        // the clear button's space in the layout.
        if (search.isEmpty()) {
          loadHistory(true);
          clearButton.setVisibility(View.INVISIBLE);
        } else {
          showSuggestion(search);
          clearButton.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });

    searchEditText.setOnEditorActionListener((v, actionId, event) -> {
      return onEditorAction(v, actionId, event);
    });
    clearButton.setOnClickListener(v -> {
      onClearClicked(v);
    });

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    adapter = new SearchAdapter(getContext());
    adapter.setListener(new OnSearchItemClickListener() {
      @Override
      public void onDeleteClick(int position) {
        deleteHistoryItem(position);
      }

      @Override
      public void onItemClick(int position) {
        MusicSearchResultFragment.Companion.newInstance(historyItems.get(position).getName()).show(
            getChildFragmentManager(), "result");
        // Suggestions are saved when tapped; history rows are opened without reordering the stored
        // string.
        if (!historyItems.get(position).isHistory()) {
          saveSearchHistory(historyItems.get(position).getName());
        }
      }
    });

    recyclerView.setAdapter(adapter);
    // Passes the live historyItems list, not a copy.
    adapter.setItems(historyItems);
  }
}
