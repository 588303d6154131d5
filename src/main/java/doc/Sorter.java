package doc;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorting helpers: a stable merge sort of part of an array with a Comparer,
 * and the sort of an array of keys that carries a parallel array of values along.
 */
public final class Sorter {

	/** Compares two elements: negative, zero or positive as a is before, equal to or after b */
	public interface Comparer {
		public int compare(Object a, Object b);
	}

	private Sorter() {
	}

	/**
	 * Sorts a[from..to] (both inclusive) with c; equal elements keep their order.
	 * An empty range (to < from) is left alone.
	 */
	public static void sort(Object[] a, int from, int to, final boolean ascending, final Comparer c) {
		if (a == null || to <= from) return;
		Arrays.sort(a, Math.max(from, 0), Math.min(to, a.length - 1) + 1, new Comparator<Object>() {
			public int compare(Object x, Object y) {
				return ascending ? c.compare(x, y) : c.compare(y, x);
			}
		});
	}

	/** Sorts keys into ascending order and moves values[i] with keys[i]. */
	public static void sort(final String[] keys, String[] values) {
		Integer[] idx = new Integer[keys.length];
		for (int i = 0; i < idx.length; i++) idx[i] = i;
		Arrays.sort(idx, new Comparator<Integer>() {
			public int compare(Integer x, Integer y) {
				return keys[x].compareTo(keys[y]);
			}
		});
		String[] k = keys.clone();
		String[] v = values.clone();
		for (int i = 0; i < idx.length; i++) {
			keys[i] = k[idx[i]];
			if (idx[i] < v.length && i < values.length) values[i] = v[idx[i]];
		}
	}
}
