package org.daldazo.vision.fenriro.music.search;

/** A row of the search sheet: a saved query (history) or the query being typed. */
public final class SearchItem {
  private final String name;
  private final boolean history;

  public SearchItem(String name, boolean history) {
    this.name = name;
    this.history = history;
  }

  public String getName() {
    return name;
  }

  public boolean isHistory() {
    return history;
  }
}
