/*
 * Implements one Comparator whose ordering is fixed by the constructor integer num1, which picks a
 * branch of compare on each call. Each branch casts both arguments to the type it expects, so
 * arguments of any other type throw ClassCastException. Some branches compare fields directly,
 * some hand both arguments to static helpers on the compared types, and branches 18 and 22 build
 * further instances (orderings 21 and 22) to rank candidate lists. num1 is the only state, so one
 * instance can be reused across sorts, and any num1 outside 0 to 27 falls through to the
 * TimedEntry ordering.
 */
package app.comparators

import app.chain.ChainStart
import app.chain.CompareChain
import app.entry.TimedEntry
import app.guard.CrashGuard
import app.media.Format
import app.ranking.RankedItem
import app.record.TimedRecord
import app.recordsort.RecordSorter
import app.samples.Sample
import app.scoring.ScoredItem
import app.selection.Candidate
import app.selection.Choice
import app.selection.Option
import app.selection.SelectionOrders
import app.sorting.TimedItem
import app.sorting.WrappedItem

import androidx.compose.foundation.lazy.layout.LazyLayoutMeasuredItem
import androidx.compose.foundation.lazy.layout.a
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.android.LayoutIntrinsics
import androidx.constraintlayout.core.utils.GridCore
import androidx.media3.datasource.cache.CacheSpan
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.extractor.metadata.mp4.SlowMotionData

import com.google.android.exoplayer2.ui.w_2
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence

import java.io.File
import java.util.Collections
import java.util.Comparator

import org.apache.tika.language.translate.Translator
import org.apache.tika.utils.CompareUtils

// Comparator whose ordering is picked by num1.
class SortComparator(val num1: Int) : Comparator<Any?> {
    override fun compare(obj1: Any?, obj2: Any?): Int {
        when (num1) {
            0 -> return run {
                val first = obj1 as RankedItem
                val second = obj2 as RankedItem
                // Ascending by rank; only equal ranks fall back to comparing key.
                val compareTo = first.rank.compareTo(second.rank)
                if (compareTo == 0) first.key.compareTo(second.key) else compareTo
            }

            1 -> return run {
                // The operands are swapped inside compareTo, so higher scores sort first: scores 7
                // and 3 give 3.compareTo(7), a negative result, so 7 comes before 3.
                val first = obj1 as ScoredItem
                (obj2 as ScoredItem).score.compareTo(first.score)
            }
            2 -> return a(obj1 as LazyLayoutMeasuredItem, obj2 as LazyLayoutMeasuredItem)
            3 -> return LayoutNode.a(obj1 as LayoutNode, obj2 as LayoutNode)
            4 -> return LayoutIntrinsics.a(obj1 as Pair<CharSequence?, Float?>?, obj2 as Pair<CharSequence?, Float?>?)
            5 -> return GridCore.a(obj1 as String?, obj2 as String?)
            6 -> return LeastRecentlyUsedCacheEvictor.a(obj1 as CacheSpan, obj2 as CacheSpan)
            7 -> return run {
                val first = obj1 as SlowMotionData.Segment
                SlowMotionData.Segment.c(first, obj2 as SlowMotionData.Segment)
            }

            8 -> return run {
                val first = obj1 as w_2
                val second = obj2 as w_2
                // Descending on b (second compared with first), then ascending on c, then
                // ascending on d; each later step is reached only when every earlier one ties.
                val compareTo2 = second.b.compareTo(first.b)
                val compareTo3 = if (compareTo2 == 0) first.c.compareTo(second.c) else compareTo2
                if (compareTo3 == 0) first.d.compareTo(second.d) else compareTo3
            }

            9 -> return run {
                val first = obj1 as w_2
                val second = obj2 as w_2
                // Uses the same three-step chain as case 8, but a takes the place of b and every
                // step runs descending.
                val compareTo2 = second.a.compareTo(first.a)
                val compareTo3 = if (compareTo2 == 0) second.c.compareTo(first.c) else compareTo2
                if (compareTo3 == 0) second.d.compareTo(first.d) else compareTo3
            }
            10 -> return (obj1 as Double).compareTo((obj2 as Double))
            11 -> return CrashlyticsReportPersistence.d((obj1 as File), (obj2 as File))
            12 -> return CrashlyticsReportPersistence.c((obj1 as File), (obj2 as File))
            13 -> return run {
                val first = obj1 as WrappedItem
                first.item.index.compareTo((obj2 as WrappedItem).item.index)
            }

            14 -> return run {
                val first = obj1 as TimedItem
                first.time.compareTo((obj2 as TimedItem).time)
            }

            15 -> return run {
                // Subtracting first from second puts higher levels first: levels 5 and 2 give 2 -
                // 5 = -3, so 5 sorts before 2.
                val first = obj1 as Format
                (obj2 as Format).level - first.level
            }

            16 -> return run {
                val first = obj1 as Int
                val second = obj2 as Int
                // -1 sorts before every other value
                if (first == -1) {
                    if (second != -1) -1 else 0
                } else if (second == -1) {
                    1
                } else {
                    // Two values that are both not -1 order ascending by their difference, e.g. 4
                    // and 9 give -5.
                    first - second
                }
            }

            17 -> return run {
                val first = obj1 as Int
                val second = obj2 as Int
                val order = SelectionOrders.DEFAULT_ORDER
                0
            }

            18 -> return run {
                val list = obj1 as List<Candidate>
                val list2 = obj2 as List<Candidate>
                // Ordering 21 selects each list's best candidate for the first step of the chain;
                // the list sizes come next, then each list's best under ordering 22, compared with
                // ordering 22. An empty list makes Collections.max throw NoSuchElementException.
                val c2 = SortComparator(21)
                CompareChain.of(
                    Candidate.compareCandidates(
                        Collections.max<Candidate>(list, c2),
                        Collections.max<Candidate>(list2, c2)
                    )
                )
                    .compareInts(list.size, list2.size)
                    .compareWith(
                        Collections.max<Candidate>(list, SortComparator(22)),
                        Collections.max<Candidate>(list2, SortComparator(22)),
                        SortComparator(22)
                    )
                    .result()
            }

            19 -> return run {
                val list3 = obj1 as List<Option>
                // Compares each list's largest Option under Option's natural ordering; an empty
                // list makes Collections.max throw NoSuchElementException.
                Collections.max<Option>(list3).compareOption(Collections.max<Option>(obj2 as List<Option>))
            }

            20 -> return run {
                // Only element 0 of each list is compared, so an empty list throws
                // IndexOutOfBoundsException.
                val list4 = obj1 as List<*>
                val list5 = obj2 as List<*>
                (list4.get(0) as Choice).compareChoice(list5.get(0) as Choice)
            }

            21 -> return Candidate.compareCandidates(obj1 as Candidate, (obj2 as Candidate))
            22 -> return run {
                val first = obj1 as Candidate
                val second = obj2 as Candidate
                // The order for the secondScore and final firstScore steps depends only on the
                // left operand's flags: DEFAULT_ORDER when first has both passesFirst and
                // passesSecond set, its reverse otherwise.
                val fromIndex = if (first.passesFirst && first.passesSecond) SelectionOrders.DEFAULT_ORDER else SelectionOrders.DEFAULT_ORDER.reverse()
                val sortComparator = ChainStart.chain
                // firstScore is compared first, under an order chosen by the left operand's
                // config.useReverse; secondScore follows, then firstScore again under fromIndex.
                sortComparator.compareWith(
                    first.firstScore,
                    second.firstScore,
                    if (first.config.useReverse) SelectionOrders.DEFAULT_ORDER.reverse() else SelectionOrders.FALLBACK_ORDER
                )
                    .compareWith(first.secondScore, second.secondScore, fromIndex)
                    .compareWith(first.firstScore, second.firstScore, fromIndex)
                    .result()
            }

            23 -> return run {
                val first = obj1 as Sample
                val second = obj2 as Sample
                // Ascending by position through subtraction: positions 3 and 8 give -5, so 3 sorts
                // first.
                first.position - second.position
            }

            24 -> return run {
                val str1 = obj1 as Sample
                val str2 = obj2 as Sample
                str1.weight.compareTo(str2.weight)
            }

            25 -> return run {
                val first = obj1 as Translator
                val second = obj2 as Translator
                CompareUtils.compareClassName(first, second)
            }

            26 -> return run {
                val record = obj1 as TimedRecord
                val other = obj2 as TimedRecord
                // Stays 0, which counts as equal, when the guard blocks RecordSorter or when
                // reading or comparing timestamps throws; the throwable goes to CrashGuard instead
                // of aborting the sort.
                var result = 0
                // skipped while the guard blocks RecordSorter
                if (!CrashGuard.isBlocked(RecordSorter::class.java)) {
                    try {
                        val timestamp = record.timestamp
                        if (timestamp != null) {
                            val otherTimestamp = other.timestamp
                            // Newest first, with records that have no timestamp placed ahead of
                            // all others: if first's timestamp is earlier than second's, the
                            // swapped compareTo is positive, and a record with a timestamp against
                            // one without gives 1.
                            result = if (otherTimestamp != null) otherTimestamp.compareTo(timestamp) else 1
                        } else {
                            result = if (other.timestamp != null) -1 else 0
                        }
                    } catch (th: Throwable) {
                        CrashGuard.handleThrowable(th, RecordSorter::class.java)
                    }
                }
                result
            }

            27 -> return run {
                val record = obj1 as TimedRecord
                val other = obj2 as TimedRecord
                // Gives the same ordering as case 26 but without the guard or catch, so a throw
                // while reading timestamps reaches the caller.
                val timestamp = record.timestamp
                if (timestamp != null) {
                    val otherTimestamp = other.timestamp
                    if (otherTimestamp != null) otherTimestamp.compareTo(timestamp) else 1
                } else {
                    if (other.timestamp != null) -1 else 0
                }
            }

            else -> return run {
                val entry = obj1 as TimedEntry
                val other = obj2 as TimedEntry
                // Reached for every num1 outside 0 to 27, negative values included; later
                // entryTime sorts first, and entries with a null entryTime sort ahead of the rest.
                val entryTime = entry.entryTime
                if (entryTime != null) {
                    val otherTime = other.entryTime
                    if (otherTime != null) otherTime.compareTo(entryTime) else 1
                } else {
                    if (other.entryTime != null) -1 else 0
                }
            }
        }
    }
}
