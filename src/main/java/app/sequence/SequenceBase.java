/*
 * Abstract subclass of SupportBase that adds no members of its own.
 */
package app.sequence;

import app.support.SupportBase;

public abstract class SequenceBase extends SupportBase {}
