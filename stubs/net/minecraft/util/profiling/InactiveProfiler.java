// Stand-in for Minecraft's InactiveProfiler (not the game): the profiler that records nothing.
package net.minecraft.util.profiling;

public class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler INSTANCE = new InactiveProfiler();

    @Override
    public void m_6180_(String name) {
    }
}
