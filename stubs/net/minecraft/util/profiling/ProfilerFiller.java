// Stand-in for Minecraft's ProfilerFiller (not the game): receives timing sections; nothing is measured here.
package net.minecraft.util.profiling;

import java.util.function.Supplier;

import net.minecraft.util.profiling.metrics.MetricCategory;

public interface ProfilerFiller {
    void m_6180_(String name);

    /**
     * These defaults are empty; in Minecraft these methods are abstract, and each profiler
     * implements them.
     */
    default void m_6521_(Supplier<String> nameSupplier) {
    }

    default void m_7238_() {
    }

    default void m_6182_(String name) {
    }

    default void m_6523_(Supplier<String> nameSupplier) {
    }

    default void m_7242_() {
    }

    default void m_7241_() {
    }

    default void m_142259_(MetricCategory category) {
    }

    default void m_183275_(String name, int count) {
    }

    default void m_183536_(Supplier<String> nameSupplier, int count) {
    }
}
