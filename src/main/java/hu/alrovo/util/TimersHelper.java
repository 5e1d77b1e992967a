package hu.alrovo.util;

public class TimersHelper
{
	// ms between timer ticks; each tick takes one second off a mix's remaining time
	public static final int MIX_AVAILABLE_TIMER_REFRESH_PERIOD = 1000;
}
