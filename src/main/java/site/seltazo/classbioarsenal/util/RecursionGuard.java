/*
 * Runs a piece of logic at most one level deep per thread: a per-thread flag is set while the task
 * runs, and any nested execute call on that thread is skipped rather than run. Code that fires
 * events from inside guarded effects therefore cannot re-enter itself.
 */
package site.seltazo.classbioarsenal.util;

import java.util.function.Supplier;

/**
 * 递归防护类
 * 防止在属性修饰符和伤害事件中产生递归循环
 */
public class RecursionGuard {
    private static final ThreadLocal<Boolean> PROCESSING = ThreadLocal.withInitial(() -> false);

    /**
     * 执行一段可能会导致递归的逻辑
     * @param task 任务
     * @return 是否执行成功（如果处于递归状态则返回 false）
     */
    public static boolean execute(Runnable task) {
        if (PROCESSING.get()) {
            return false;
        }
        try {
            PROCESSING.set(true);
            task.run();
            return true;
        } finally {
            // Cleared in finally, so a task that throws does not leave the thread locked out.
            PROCESSING.set(false);
        }
    }

    /**
     * 执行一段带有返回值的逻辑
     */
    public static <T> T execute(Supplier<T> supplier, T defaultValue) {
        // Same guard, but a skipped call returns defaultValue instead of running the supplier.
        if (PROCESSING.get()) {
            return defaultValue;
        }
        try {
            PROCESSING.set(true);
            return supplier.get();
        } finally {
            PROCESSING.set(false);
        }
    }

    /**
     * 检查当前是否处于递归处理状态
     */
    public static boolean isProcessing() {
        return PROCESSING.get();
    }
}
