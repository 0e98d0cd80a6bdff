@file:JvmName("d_2")

package d.a0.d

/**
 * Returned for every empty input, so those callers share this one instance.
 */
private val a = arrayOf<Any?>()

/**
 * Copies all elements of [collection] into a new array sized to the number of elements
 * the iterator actually returned.
 */
fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return a
    val it = collection.iterator()
    // The length comes from what the iterator returns, not from size, so the two may disagree
    // without harm.
    if (!it.hasNext()) return a
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            // the array is full; done if the iterator has no more elements
            if (!it.hasNext()) return result
            // we have to grow the array
            val newSize = (i * 3 + 1).ushr(1)
            // Grows by about half: i = 10 gives (31 ushr 1) = 15. If i * 3 + 1 overflows, newSize
            // is not above i, so the size is capped at Int.MAX_VALUE - 2.
            when {
                newSize <= i -> {
                    // overflow
                    if (i >= (Int.MAX_VALUE - 2)) throw OutOfMemoryError()
                    result = result.copyOf(Int.MAX_VALUE - 2)
                }
                // the iterator returned more elements than size
                else -> result = result.copyOf(newSize)
            }
        } else if (!it.hasNext()) {
            return result.copyOf(i)
        }
    }
}

/**
 * Copies all elements of [collection] to the specified [array] and returns the filled array.
 *
 * The specified [array] is used if and only if it has enough capacity to accommodate
 * all the elements of the collection; the slot after the last element is then set to null.
 * Otherwise, the elements are written into a newly allocated array with the same element type
 * as [array] has.
 *
 * @throws NullPointerException if [array] is null.
 * @throws ArrayStoreException if the runtime type of any element of the collection
 * is not a subtype of the runtime component type of [array].
 */
fun b(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // A null right after the last element, here index 0, marks where the contents end.
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    @Suppress("UNCHECKED_CAST")
    var result = if (size <= array.size) {
        array
    } else {
        // Reflection keeps the runtime component type of array, so stores still fail with
        // ArrayStoreException where array would reject them.
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            // the array is full; done if the iterator has no more elements
            if (!it.hasNext()) return result
            // we have to grow the array
            val newSize = (i * 3 + 1).ushr(1)
            when {
                newSize <= i -> {
                    // overflow
                    if (i >= (Int.MAX_VALUE - 2)) throw OutOfMemoryError()
                    result = result.copyOf(Int.MAX_VALUE - 2)
                }

                else -> result = result.copyOf(newSize)
            }
        } else if (!it.hasNext()) {
            // the given array had room left: mark the end with null
            if (result === array) {
                array[i] = null
                return array
            } else {
                return result.copyOf(i)
            }
        }
    }
}
