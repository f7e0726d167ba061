package com.galtetia.util.gui;

/**
 * Sorts an array in place by merge sort. Subclasses say how two elements of toSort compare.
 */
public abstract class MergeSort {
	/**
	 * The array being sorted; compareElementsAt reads it by index.
	 */
	protected Object[] toSort;
	private Object[] swapSpace;

	public void sort(Object[] array) {
		if (array != null && array.length > 1) {
			toSort = array;
			swapSpace = new Object[array.length];
			mergeSort(0, array.length - 1);
			swapSpace = null;
			toSort = null;
		}
	}

	/**
	 * Returns a negative number, 0 or a positive number as element indexA is less than, equal to
	 * or greater than element indexB.
	 */
	public abstract int compareElementsAt(int indexA, int indexB);

	private void mergeSort(int begin, int end) {
		if (begin >= end) {
			return;
		}
		int middle = (begin + end) / 2;
		mergeSort(begin, middle);
		mergeSort(middle + 1, end);

		// Merges the two sorted halves through swapSpace; equal elements keep their order.
		int left = begin;
		int right = middle + 1;
		int k = begin;
		while (left <= middle && right <= end) {
			if (compareElementsAt(right, left) < 0) {
				swapSpace[k++] = toSort[right++];
			} else {
				swapSpace[k++] = toSort[left++];
			}
		}
		while (left <= middle) {
			swapSpace[k++] = toSort[left++];
		}
		while (right <= end) {
			swapSpace[k++] = toSort[right++];
		}
		System.arraycopy(swapSpace, begin, toSort, begin, end - begin + 1);
	}
}
