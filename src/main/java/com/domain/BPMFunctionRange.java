/*
 * Holds a tempo for a tick span along with a Long-to-Long function, which defaults to returning 0
 * for every input.
 */
package com.domain;

import com.utils.Function;

public class BPMFunctionRange {
	Long bpmSpeed;
	Long firstTick, lastTick;
	Function<Long,Long> function = l-> 0L;
	
	public BPMFunctionRange(Long bpmSpeed, Long firstTick, Long lastTick) {
		this(bpmSpeed,firstTick,lastTick,l->0L);
	}
	
	public BPMFunctionRange(Long bpmSpeed, Long firstTick, Long lastTick, Function<Long,Long> accelerator) {
		this.bpmSpeed = bpmSpeed;
		this.firstTick = firstTick;
		this.lastTick = lastTick;
		// A null accelerator keeps the default zero function, so function is never null.
		if (null != accelerator)
			function = accelerator;
	}
}
