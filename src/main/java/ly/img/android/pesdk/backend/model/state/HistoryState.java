/*
 * Keeps a multi-level undo/redo history of settings snapshots, where each level has its own
 * SaveStateList in saveStates and its own cursor in positions. Index 0 of a level resolves to the
 * current snapshot of the level below, and for level 0 to initialSaveState, so real entries start
 * at index 1. save records a snapshot and drops any redo entries past the cursor, while undo, redo
 * and revertToInitial move the cursor and push the chosen snapshot back into the live Settings.
 * HistoryManager runs one tool level: startLevelHistory must come first, and accept or discard
 * ends it by saving into, or reverting to, the level below. The Parcel constructor reads the
 * initial snapshot, level 0 and the registered classes in the order writeToParcel writes them.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ly.img.android.pesdk.annotations.BrivatixEvents;
import ly.img.android.pesdk.annotations.OnEvent;
import ly.img.android.pesdk.backend.model.state.manager.BrivatixPersistableState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class HistoryState extends BrivatixPersistableState {
  public static final Parcelable.Creator<HistoryState> CREATOR = new Parcelable.Creator<HistoryState>() {
    @Override
    public HistoryState createFromParcel(Parcel source) {
      return new HistoryState(source);
    }

    @Override
    public HistoryState[] newArray(int size) {
      return new HistoryState[size];
    }
  };
  private static final boolean DEBUG = false;
  private final HistoryLevelList saveStates;
  private final SaveState initialSaveState;
  /**
   * Classes registered per level. Only used when parcelling, where all levels are merged into one
   * set.
   */
  private final SparseArray<Class<? extends Settings>[]> historyClassLevelMapping;
  /**
   * Set only by the Parcel constructor, so saveInitialState is ignored for a restored instance.
   */
  private final boolean hasInitialState;
  /**
   * Cursor per level. Stored values can fall outside the list (undo at 0 stores -1), so every read
   * goes through getPosition's clamp.
   */
  @NonNull
  private final SparseIntArray positions;
  /**
   * Filled only from a Parcel with the classes registered before parcelling, and consumed once by
   * addPersistedEditStepToHistory.
   */
  private Class<? extends Settings>[] changedSettingsList = null;

  public HistoryState() {
    saveStates = new HistoryLevelList();
    positions = new SparseIntArray();
    historyClassLevelMapping = new SparseArray<>();
    hasInitialState = false;

    initialSaveState = new SaveState();
    // Registers level 0 with an empty class array, so the mapping has a level 0 entry even if no
    // classes are added.
    registerHistoryClasses(0);
  }

  @SafeVarargs
  public final void updateMissingStates(@IntRange(from = 0) int level,
                                        @NonNull Class<? extends Settings>... classes) {
    saveStates.get(level).updateMissingStates(classes);
    dispatchEvent(Event.HISTORY_CREATED);
  }

  @SafeVarargs
  public final void update(@IntRange(from = 0) int level, @NonNull Class<? extends Settings>...
      classes) {
    saveStates.get(level).update(classes);
    dispatchEvent(Event.HISTORY_CREATED);
  }

  @SafeVarargs
  public final void save(@IntRange(from = 0) int level, @NonNull Class<? extends Settings>...
      classes) {
    // SaveStateList.save returns -1 when the snapshot equals the current one, so nothing is
    // appended and no event fires.
    int historyPos = saveStates.get(level).save(classes);
    if (historyPos >= 0) {
      positions.append(level, historyPos);
      dispatchEvent(Event.HISTORY_CREATED);
    }
  }

  public void saveInitialState(@NonNull Class<? extends Settings> classRef, Settings.SaveState state) {
    if (!hasInitialState) {
      initialSaveState.put(classRef, state);
    }
  }

  public boolean hasInitialState() {
    return hasInitialState;
  }

  public void revertToInitial(@IntRange(from = 0) int level) {
    // Index 0 never holds a stored entry; it is the current snapshot of the level below, or
    // initialSaveState on level 0.
    SaveState state = saveStates.get(level).get(0);
    positions.append(level, 0);
    if (state != null) {
      state.revertState();
      dispatchEvent(Event.REDO);
    }
  }

  public void undo(@IntRange(from = 0) int level) {
    SaveState state = getPrevSate(level);
    // The new cursor is written even when no state is found. Example: at position 0 it stores -1,
    // which getPosition reads back as 0.
    positions.append(level, getPosition(level) - 1);
    if (state != null) {
      state.revertState();
      dispatchEvent(Event.UNDO);
    }
  }

  public void redo(@IntRange(from = 0) int level) {
    SaveState state = getNextSate(level);
    // At the last entry getNextSate gets null from get(size()), so nothing is reverted. The stored
    // position then runs past the end and getPosition clamps it back.
    positions.append(level, getPosition(level) + 1);
    if (state != null) {
      state.revertState();
      dispatchEvent(Event.REDO);
    }
  }

  @Nullable
  public SaveState getCurrentState(@IntRange(from = 0) int level) {
    return getStateAt(level, 0);
  }

  @IntRange(from = 0)
  public int getPosition(@IntRange(from = 0) int level) {
    // Clamps into 0..size()-1, where size() counts the virtual index 0. Example: with two stored
    // entries size() is 3, so a stored 5 reads as 2 and a stored -1 reads as 0.
    return Math.min(Math.max(positions.get(level, 0), 0), saveStates.get(level).size() - 1);
  }

  @Nullable
  public SaveState getPrevSate(@IntRange(from = 0) int level) {
    return getStateAt(level, -1);
  }

  @Nullable
  public SaveState getNextSate(@IntRange(from = 0) int level) {
    return getStateAt(level, 1);
  }

  @Nullable
  public SaveState getStateAt(@IntRange(from = 0) int level, int relPos) {
    final int historyPos = getPosition(level) + relPos;
    // For a negative index, SaveStateList.get falls back to the level below or the initial state
    // rather than null. Only indexes past the end give null.
    return saveStates.get(level).get(historyPos);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    StateHandler stateHandler = getSettingsHandler();

    if (stateHandler == null) {
      return;
    }

    // saveStates.size() counts the levels that have lists, and i is used as the level key. Level 0
    // is the only level the Parcel constructor restores.
    for (int i = 0; i < saveStates.size(); i++) {
      SaveStateList saveStateList = saveStates.get(i);
      for (SaveState saveState : saveStateList) {
        saveState.initLayerSettings(stateHandler);
      }
    }
    initialSaveState.initLayerSettings(stateHandler);
  }

  public boolean hasRedoState(int level) {
    return saveStates.get(level).size() - 1 > getPosition(level);
  }

  public boolean hasUndoState(int level) {
    return getPosition(level) > 0;
  }

  public void addPersistedEditStepToHistory() {
    // Saves into level 0 without dispatching an event and clears the list, so later calls do
    // nothing until it is set again.
    if (changedSettingsList != null && changedSettingsList.length > 0) {
      int historyPos = saveStates.get(0).save(changedSettingsList);
      if (historyPos >= 0) {
        positions.append(0, historyPos);
      }
      changedSettingsList = null;
    }
  }

  public void removeAll(int level) {
    // Only the stored entries are removed. The cursor is kept, but getPosition then clamps it to 0
    // because size() becomes 1.
    saveStates.get(level).clear();
    dispatchEvent(Event.HISTORY_LEVEL_LIST_CREATED);
  }

  @Nullable
  @Deprecated
  private HistoryManager createHistoryManager(@IntRange(from = 1) int level) {
    throw new RuntimeException("You do not need an HistoryManager without historySettings");
  }

  @SafeVarargs
  @NonNull
  public final HistoryManager createHistoryManager(@IntRange(from = 1) int level, @Size(min = 1) Class<?
      extends Settings>... historySettings) {
    return new HistoryManager(level, historySettings);
  }

  @MainThread
  @OnEvent("LoadSettings.SOURCE")
  public void onSourceInfoChanged() {
    // Runs on LoadSettings.SOURCE: level 0's history, cursor and initial snapshot are reset, and
    // hasInitialState keeps its value.
    saveStates.get(0).clear();
    positions.put(0, 0);
    initialSaveState.state.clear();
    dispatchEvent(Event.HISTORY_CREATED);
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    initialSaveState.writeToParcel(dest, flags);
    if (positions.size() != 0) {
      dest.writeByte((byte) 1);
      // valueAt(0) takes the entry with the smallest level key. The Parcel constructor stores both
      // values back under level 0.
      dest.writeInt(positions.valueAt(0));
      saveStates.valueAt(0).writeToParcel(dest, flags);
    } else {
      dest.writeByte((byte) 0);
    }

    // A HashSet merges the class arrays of all levels, so each class is written once, in the set's
    // iteration order.
    Set<Class<? extends Settings>> historyList = new HashSet<>();
    for (int i = 0; i < historyClassLevelMapping.size(); i++) {
      Collections.addAll(historyList, historyClassLevelMapping.valueAt(i));
    }
    dest.writeInt(historyList.size());
    for (Class c : historyList) {
      dest.writeSerializable(c);
    }
  }

  public void unregisterHistoryClasses(@IntRange(from = 0) int level) {
    historyClassLevelMapping.remove(level);
  }

  @SafeVarargs
  public final void registerHistoryClasses(@IntRange(from = 0) int level,
                                           @NonNull Class<? extends Settings>...
                                               classesToSave) {
    historyClassLevelMapping.append(level, classesToSave);
  }

  public class HistoryManager {

    @NonNull
    @Size(min = 1)
    protected Class<? extends Settings>[] historySettings;
    @IntRange(from = 1)
    protected int toolHistoryLevel;
    protected boolean entered = false;
    protected boolean leaved = false;

    @SafeVarargs
    public HistoryManager(@IntRange(from = 1) int toolHistoryLevel, @NonNull @Size(min = 1)
        Class<? extends Settings>... historySettings) {
      this.toolHistoryLevel = toolHistoryLevel;
      this.historySettings = historySettings;
    }

    /**
     * Clears this level, then adds any missing tool settings to the current snapshot of the level
     * below, which is this level's index 0, so discard has a state to revert to.
     */
    public HistoryManager startLevelHistory() {
      removeAll(toolHistoryLevel);
      updateMissingStates(toolHistoryLevel - 1, historySettings);
      entered = true;
      return this;
    }

    public void discardLevelHistory() {
      checkStateIsValid();
      leaved = true;
      // Reverts to index 0, which is the current snapshot of the level below.
      revertToInitial(toolHistoryLevel);
    }

    public void acceptLevelHistory() {
      checkStateIsValid();
      leaved = true;
      // Commits the tool's final settings as one entry on the level below, where save skips it if
      // nothing changed.
      save(toolHistoryLevel - 1, historySettings);
    }

    public void saveState() {
      checkStateIsValid();
      save(toolHistoryLevel, historySettings);
    }

    public void undoState() {
      checkStateIsValid();
      // Writes the live settings into the current entry before moving back, so a later redoState
      // returns to those values.
      update(toolHistoryLevel, historySettings);
      undo(toolHistoryLevel);
    }

    public void redoState() {
      checkStateIsValid();
      redo(toolHistoryLevel);
    }

    /**
     * Enforces call order: startLevelHistory first, then any number of save, undo and redo calls,
     * and at most one accept or discard.
     */
    public void checkStateIsValid() {
      if (!entered) {
        throw new IllegalStateException("You need to call startLevelHistory() before you can save the states");
      }
      if (leaved) {
        throw new IllegalStateException("Level is already accepted or discard, do not use this " +
            "HistoryManager again");
      }
    }
  }

  public class SaveState {
    /**
     * Maps each settings class to its snapshot. A null value is allowed and is parcelled as a 0
     * flag byte with no payload.
     */
    private final HashMap<Class<? extends Settings>, Settings.SaveState> state = new HashMap<>();

    public void put(Class<? extends Settings> classRef, Settings.SaveState state) {
      this.state.put(classRef, state);
    }


    private SaveState(Parcel in) {

      int size = in.readInt();
      for (int i = 0; i < size; i++) {
        // Reads the layout writeToParcel writes: a count, then for each entry the class, a null
        // flag and the payload when the flag is 1.
        Class classRef = (Class) in.readSerializable();
        byte isNull = in.readByte();

        if (isNull == 1) {
          Settings.SaveState settingsState = new Settings.SaveState(in);
          state.put(classRef, settingsState);
        } else {
          state.put(classRef, null);
        }
      }
    }

    private SaveState() {
    }

    private void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(state.size());
      for (Map.Entry<Class<? extends Settings>, Settings.SaveState> entry : state.entrySet()) {
        dest.writeSerializable(entry.getKey());
        if (entry.getValue() != null) {
          dest.writeByte((byte) 1);
          entry.getValue().writeToParcel(dest, flags);
        } else {
          dest.writeByte((byte) 0);
        }
      }
    }

    public void revertState() {
      for (Map.Entry<Class<? extends Settings>, Settings.SaveState> entry : state.entrySet()) {
        Settings settingsModel = getStateModel(entry.getKey());
        // Settings whose isRevertible is false keep their live values, even though their snapshot
        // is stored.
        if (settingsModel.isRevertible()) {
          settingsModel.revertState(entry.getValue());
        }
      }
    }

    public boolean contains(Class<? extends Settings> classRef) {
      return state.containsKey(classRef);
    }

    public boolean hasChanges(HistoryState.SaveState saveState) {
      // Only classes in the given snapshot are checked. A class missing here or mapped to null
      // counts as a change, and classes found only in this snapshot are ignored.
      for (Map.Entry<Class<? extends Settings>, Settings.SaveState> entry : saveState.state.entrySet()) {
        Settings.SaveState originalSaveState = state.get(entry.getKey());
        if (originalSaveState == null || originalSaveState.nonEquals(entry.getValue())) {
          return true;
        }
      }
      return false;
    }

    private void initLayerSettings(@NonNull StateHandler stateHandler) {
      for (Settings.SaveState item : state.values()) {
        if (item != null) {
          item.initLayerSettings(stateHandler);
        }
      }
    }
  }

  /**
   * History list of one level. Index 0 refers to the current state of the level below
   * (or the initial state for level 0); stored states start at index 1.
   */
  public class SaveStateList extends ArrayList<SaveState> {
    @IntRange(from = 0)
    private final int level;

    private SaveStateList(@IntRange(from = 0) int level) {
      super();
      this.level = level;
    }

    private SaveStateList(Parcel source) {
      super();
      int size = source.readInt();
      for (int i = 0; i < size; i++) {
        SaveState state = new SaveState(source);
        add(state);
      }
      this.level = source.readInt();
    }

    @SafeVarargs
    @IntRange(from = -1)
    public final int save(@NonNull Class<? extends Settings>... steeds) {
      HistoryState.SaveState state = new HistoryState.SaveState();
      for (Class<? extends Settings> steed : steeds) {
        // Captures the live value of each listed class into a new snapshot.
        state.put(steed, getStateModel(steed).createSaveState());
      }

      if (getCurrentState().hasChanges(state)) {
        // Drops redo entries past the cursor before appending. Example: cursor 1 with three stored
        // entries keeps only the first.
        deleteAfter(getPosition(level));
        this.add(state);
        // size() includes index 0, so after the add this is one more than the new entry's index;
        // getPosition clamps the stored cursor back to that entry.
        return size();
      }
      return -1;
    }

    @SafeVarargs
    public final void updateMissingStates(@NonNull Class<? extends Settings>... steeds) {
      HistoryState.SaveState state = getCurrentState();
      for (Class<? extends Settings> steed : steeds) {
        // Classes already in the snapshot keep their values, and null snapshots from
        // createSaveState are not stored.
        if (!state.contains(steed)) {
          Settings.SaveState model = getStateModel(steed).createSaveState();
          if (model != null) {
            state.put(steed, model);
          }
        }
      }
    }

    @SafeVarargs
    public final void update(@NonNull Class<? extends Settings>... steeds) {
      HistoryState.SaveState state = getCurrentState();
      for (Class<? extends Settings> steed : steeds) {
        state.put(steed, getStateModel(steed).createSaveState());
      }
    }

    @NonNull
    public HistoryState.SaveState getCurrentState() {
      return get(getPosition(level));
    }

    @NonNull
    public HistoryState.SaveState getLatestState() {
      // Returns index 0, the level below or the initial state, when nothing is stored.
      return get(size() - 1);
    }

    @Override
    public int size() {
      // Counts the virtual index 0, so an empty list has size 1.
      return super.size() + 1;
    }

    @Nullable
    @Override
    public HistoryState.SaveState get(@IntRange(from = 0) int index) {
      int correctedIndex = index - 1;
      if (correctedIndex >= 0) {
        if (correctedIndex < super.size()) {
          return super.get(correctedIndex);
        }
        return null;

      } else if (level > 0) {
        return saveStates.get(level - 1).getCurrentState();
      }

      return initialSaveState;
    }

    @Override
    public void removeRange(@IntRange(from = 1) int fromIndex, int toIndex) {
      // Shifts both ends down by one to turn history indexes into backing list indexes.
      super.removeRange(fromIndex - 1, toIndex - 1);
    }

    public void deleteAfter(@IntRange(from = 0) int index) {
      int size = size();
      if (size > 0 && size >= index + 1) {
        // Removes history indexes index+1 up to size()-1. Example: size 4 and index 1 removes
        // backing entries 1 and 2.
        removeRange(index + 1, size);
      }
    }

    private void writeToParcel(Parcel dest, int flags) {
      // Writes the backing count, which leaves out the virtual index 0, matching what the Parcel
      // constructor reads.
      dest.writeInt(super.size());

      for (int i = 0; i < super.size(); i++) {
        SaveState state = super.get(i);
        state.writeToParcel(dest, flags);
      }

      dest.writeInt(level);
    }
  }

  public class HistoryLevelList extends SparseArray<SaveStateList> {

    private HistoryLevelList() {
      super();
    }

    @NonNull
    @Override
    public SaveStateList get(@IntRange(from = 0) int level) {
      // Creates and stores an empty list on first access, so get never returns null and reading
      // any level adds it to the array.
      SaveStateList saveStateList = super.get(level);
      if (saveStateList == null) {
        saveStateList = new SaveStateList(level);
        this.put(level, saveStateList);
      }
      return saveStateList;
    }
  }

  public HistoryState(Parcel in) {
    super(in);
    this.saveStates = new HistoryLevelList();
    this.positions = new SparseIntArray();
    this.historyClassLevelMapping = new SparseArray<>();
    this.hasInitialState = true;

    this.initialSaveState = new SaveState(in);
    registerHistoryClasses(0);

    if (in.readByte() == 1) {
      final int position = in.readInt();
      positions.append(0, position);
      this.saveStates.append(0, new SaveStateList(in));
    }

    // The class set written last by writeToParcel is read here as the classes that
    // addPersistedEditStepToHistory saves once.
    changedSettingsList = new Class[in.readInt()];
    for (int i = 0; i < changedSettingsList.length; i++) {
      changedSettingsList[i] = (Class<? extends Settings>) in.readSerializable();
    }
  }

  @BrivatixEvents
  public static final class Event {
    private static final String CLASS = "HistoryState.";
    public static final String HISTORY_CREATED
        = CLASS + "HISTORY_CREATED";
    public static final String HISTORY_LEVEL_LIST_CREATED
        = CLASS + "HISTORY_LEVEL_LIST_CREATED";
    public static final String UNDO
        = CLASS + "UNDO";
    public static final String CURRENT_STATE_UPDATED
        = CLASS + "CURRENT_STATE_UPDATED";
    public static final String REDO
        = CLASS + "REDO";
  }
}
