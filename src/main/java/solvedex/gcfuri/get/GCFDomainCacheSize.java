/*
 * Holds four running totals, file counts and byte sizes split into domain and driver parts. add()
 * accumulates another instance field by field, and countFiles() and countBytes() sum the two
 * parts.
 */
package solvedex.gcfuri.get;

public class GCFDomainCacheSize
{
	public long	domainFileCount,
				domainFileSize,
				driverFileCount,
				driverFileSize;
	
	public long countFiles()
	{
		return domainFileCount + driverFileCount;
	}
	
	public long countBytes()
	{
		return domainFileSize + driverFileSize;
	}
	
	public void add(GCFDomainCacheSize other)
	{
		domainFileCount += other.domainFileCount;
		domainFileSize += other.domainFileSize;
		driverFileCount += other.driverFileCount;
		driverFileSize += other.driverFileSize;
	}
}
