/*
 * Holds helpers that build and drain sequences. toList and joinToString consume an iterator,
 * asSequence and constrainOnce wrap a sequence in ConstrainedSequence unless it already is one,
 * and generateSequence builds a GeneratorSequence from a seed and a step function.
 */
package app.sequence

import androidx.navigation.internal.b_2
import generator.GeneratorSequence
import text.appendElement

fun <T> Sequence<T>.toList(): List<T> {
    return with(iterator()) {
        // Returns emptyList or listOf for zero or one item, before any ArrayList is allocated.
        if (!hasNext()) return emptyList()
        val first = next()
        if (!hasNext()) return listOf(first)
        val destination = ArrayList<T>()
        destination.add(first)
        while (hasNext()) {
            destination.add(next())
        }
        destination
    }
}

fun <T> Sequence<T>.joinToString(separator: String): String {
    val buffer = StringBuilder()
    // Empty prefix
    buffer.append("")
    var count = 0
    for (element in this) {
        // The separator goes before every element but the first, so a, b, c with "," give "a,b,c".
        if (++count > 1) buffer.append(separator)
        appendElement(buffer, element, null)
    }
    // Empty postfix
    buffer.append("")
    return buffer.toString()
}

fun <T> Iterator<T>.asSequence(): Sequence<T> {
    // The lambda hands out this same iterator on every call.
    return constrainOnce(Sequence { this })
}

fun <T> createConstrainedSequence(sequence: Sequence<T>, nextFunction: (T) -> T?): GeneratorSequence<*> {
    return GeneratorSequence(TransformedSequence(sequence, nextFunction, 1), b_2(5))
}

fun <T> constrainOnce(sequence: Sequence<T>): Sequence<T> {
    return when (sequence) {
        is ConstrainedSequence<T> -> sequence
        else -> ConstrainedSequence(sequence)
    }
}

fun firstOrNull(sequence: GeneratorSequence<*>): Any? {
    // Returns the first item a FilterIterator over the sequence yields, or null when it yields
    // none.
    return FilterIterator(sequence).run {
        if (!hasNext()) null else next()
    }
}

fun <T : Any> generateSequence(nextFunction: (T) -> T?, seed: T?): Sequence<T> {
    // A null seed gives EmptySequence.INSTANCE; otherwise the seed becomes the initializer, so it
    // is the first item.
    return when (seed) {
        null -> EmptySequence.INSTANCE
        else -> GeneratorSequence({ seed }, nextFunction)
    }
}
