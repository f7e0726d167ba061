/*
 * Orders MergeSort's String elements with String.compareTo, which compares UTF-16 code units, so
 * uppercase names sort before lowercase ones.
 */
package com.galtetia.util.gui;

/**
 * 파일 이름을 오름차순으로 정렬한다.
 */
final class FileNameSorter extends MergeSort {
	/**
	 * @see com.galtetia.util.gui.MergeSort
	 */
	@Override
	public final int compareElementsAt( int indexA, int indexB ) {
		String fileNameA = (String) toSort[indexA];
		String fileNameB = (String) toSort[indexB];
		return fileNameA.compareTo(fileNameB);
	}
}
