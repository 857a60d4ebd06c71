package com.belrero.main.utilities;

/**
 * Provides a method for tracking and averaging the values of the last N speed samples.
 */

public class SpeedAverager {

	public SpeedAverager(int length) {
		m_speeds = new double[length];
		m_next = 0;
	}

	private double[] m_speeds;
	private int m_next;
	private boolean m_first = true;

	/**
	 * Until the buffer first fills, only the m_next slots written so far count.
	 */
	private int numSamples() {
		if (m_first) return m_next;
		else return m_speeds.length;
	}

	public void putLatest(double speed) {
		m_speeds[m_next] = speed;
		m_next++;
		if (m_next >= m_speeds.length) {
			m_first = false;
			m_next = 0;
		}
	}

	/**
	 * Returns 0 with no samples; length 3 fed 5 then 10 gives 7.5.
	 */
	public double getAverage() {
		double average = 0;
		int max = numSamples();
		for (int i=0; i<max; i++) {
			average += m_speeds[i] / max;
		}
		return average;
	}
}
