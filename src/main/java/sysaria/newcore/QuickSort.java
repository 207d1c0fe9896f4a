package sysaria.newcore;

import java.util.Arrays;

/**
 * Ordinamento crescente, sul posto, di un array di punteggi.
 */
public class QuickSort {
	public static void sort(double[] a) {
		Arrays.sort(a);
	}
}
