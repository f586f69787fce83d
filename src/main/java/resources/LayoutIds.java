package resources;

import java.util.HashMap;

/** The app module's binding layouts by tag: it has none of its own (the trimmer's are its module's). */
public abstract class LayoutIds {

    public static final HashMap<String, Integer> byTag = new HashMap<>();
}
