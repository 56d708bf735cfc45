/*
 * Holds per-style layout sizes as two-entry byte tables indexed by a style id; SoftKeyBar, for
 * example, reads rowOffsets[host.styleId].
 */
package unnamed;

public final class ItemSizes
{
	public static final byte[] itemOffsets = new byte[]
	{
		4, 5
	};
	public static final byte[] buttonSizes = new byte[]
	{
		12, 6
	};
	public static final byte[] unitSpans = new byte[]
	{
		1, 1
	};
	public static final byte[] iconSizes = new byte[]
	{
		9, 2
	};
	public static final byte[] scrollBarPadding = new byte[]
	{
		12, 6
	};
	public static final byte[] frameSizes = new byte[]
	{
		6, 6
	};
	public static final byte[] rowOffsets = new byte[]
	{
		3, 3
	};
}
