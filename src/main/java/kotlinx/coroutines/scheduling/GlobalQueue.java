/*
 * Global task queue for kotlinx coroutines scheduling that adds a mode-filtered take to the
 * lock-free queue it extends. removeFirstWithModeOrNull reads the current core's packed state and
 * takes the head task only when its mode equals the requested one, advancing head with a
 * compare-and-set. In every other case it returns null and removes nothing. When the core is
 * frozen, it moves to the next core and retries.
 */
package kotlinx.coroutines.scheduling;

import kotlinx.atomicfu.AtomicLong;
import kotlinx.atomicfu.AtomicRef;
import kotlinx.coroutines.internal.LockFreeTaskQueue;
import kotlinx.coroutines.internal.LockFreeTaskQueueCore;

public class GlobalQueue extends LockFreeTaskQueue<Task> {
  public GlobalQueue() {
    super(false);
  }

  public final Task removeFirstWithModeOrNull(TaskMode mode) {
    AtomicRef curRef = this._cur;
    while (true) {
      LockFreeTaskQueueCore curCore = (LockFreeTaskQueueCore) curRef.getValue();
      AtomicLong state = curCore._state;
      Object next;
      while (true) {
        long stateValue = state.getValue();
        next = null;
        // the core is frozen, the caller has to move on to the next core
        if ((0x1000000000000000L & stateValue) != 0L) {
          next = LockFreeTaskQueueCore.REMOVE_FROZEN;
          break;
        }
        LockFreeTaskQueueCore.Companion companion = LockFreeTaskQueueCore.Companion;
        boolean modeMatches = false;
        // Head is the low 30 bits of the state and tail is the next 30 bits, shifted right by 30.
        // Both are reduced by mask to index the array.
        int head = (int) ((0x3fffffffL & stateValue) >> 0);
        // head equals tail: the queue is empty
        if (((int) ((0xfffffffc0000000L & stateValue) >> 30) & curCore.mask) == (curCore.mask & head)) {
          break;
        }
        Object element = curCore.array.get(curCore.mask & head);
        // A null slot at head is retried when there are several consumers; a single consumer gives
        // up and returns null.
        if (element == null) {
          if (!curCore.singleConsumer) {
            continue;
          }
        } else if (!(element instanceof LockFreeTaskQueueCore.Placeholder)) {
          // A head task of a different mode, or a Placeholder, is left in place and null is
          // returned.
          if (((Task) element).getMode() == mode) {
            modeMatches = true;
          }
          if (modeMatches) {
            // The head wraps within 30 bits: for example, head 0x3fffffff becomes 0.
            int newHead = head + 1 & 0x3fffffff;
            // With several consumers, a lost CAS re-reads the state. On success the slot is
            // cleared, so the array no longer references the taken task.
            if (!curCore._state.compareAndSet(stateValue, LockFreeTaskQueueCore.Companion.updateHead(stateValue, newHead))) {
              if (!curCore.singleConsumer) {
                continue;
              }
              LockFreeTaskQueueCore core = curCore;
              do {
                core = core.removeSlowPath(head, newHead);
              } while (core != null);
            } else {
              curCore.array.set(curCore.mask & head, null);
            }
            next = element;
          }
        }
        break;
      }
      if (next != LockFreeTaskQueueCore.REMOVE_FROZEN) {
        return (Task) next;
      }
      // The CAS may fail if another thread has already moved _cur; either way the loop retries on
      // the current core.
      this._cur.compareAndSet(curCore, curCore.next());
    }
  }
}
