/*
 * Lazily splits a character sequence into the index ranges of the pieces between separator
 * matches, which getNextMatch reports as an (index, length) pair, or null when no match remains.
 * Each iterator works out one range ahead in computeNext, and hasNext and next call it only when
 * state is -1.
 */
package app.text.split

private class SplitSequence(
    private val input: CharSequence,
    private val startIndex: Int,
    private val limit: Int,
    private val getNextMatch: (CharSequence, Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {
    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        private var nextItem: IntRange? = null
        private var matchCount = 0
        // -1: next item not computed yet, 0: no more items, 1: next item ready
        private var state = -1
        private var currentStart = startIndex.coerceIn(0, input.length)
        private var searchPos = currentStart

        private fun computeNext() {
            if (searchPos < 0) { state = 0; nextItem = null; return }
            var isEnd = false
            // With limit 2, the second call sets isEnd, so that piece runs from currentStart to
            // the end of input; a limit of 0 or less never ends early.
            if (limit > 0) {
                matchCount++
                if (matchCount >= limit) isEnd = true
            }
            if (!isEnd && searchPos <= input.length) {
                val match = getNextMatch(input, searchPos)
                if (match == null) {
                    nextItem = currentStart..input.lastIndex
                    searchPos = -1
                } else {
                    val (index, length) = match
                    nextItem = currentStart until index
                    currentStart = index + length
                    // A zero-length match moves the search one past itself so the same empty match
                    // is not found again; if that passes input.length, the next call yields an
                    // empty tail range.
                    searchPos = currentStart + (if (length == 0) 1 else 0)
                }
            } else {
                nextItem = currentStart..input.lastIndex
                searchPos = -1
            }
            state = 1
        }

        override fun hasNext(): Boolean {
            if (state == -1) computeNext()
            return state == 1
        }

        override fun next(): IntRange {
            if (state == -1) computeNext()
            if (state == 0) throw NoSuchElementException()
            val result = nextItem as IntRange
            nextItem = null
            state = -1
            return result
        }
    }
}
