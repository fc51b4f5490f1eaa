// Stand-in for Minecraft's MetricCategory (not the game): kinds of profiler metrics (none are charted here).
package net.minecraft.util.profiling.metrics;

public enum MetricCategory {
}
