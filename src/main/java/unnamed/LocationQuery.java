/*
 * Holds one location sample: Wi-Fi and cell record lists, a main record, an optional GPS fix and
 * caller identifiers. It can compare itself with another sample by key overlap, and it serializes
 * into URL query parameters. isSimilar checks the cell lists first and the Wi-Fi lists only if the
 * cells pass. appendParams writes the fields in a fixed order and reports whether any scan data
 * was included.
 */
package unnamed;

import android.location.Location;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationQuery
{
	
	public static String getVersion()
	{
		return "2.3.1";
	}
	
	public String userId;
	public String vendorId;
	public String packageName;
	public int networkType;
	
	public List<ScanRecord> wifiList;
	public List<ScanRecord> cellList;
	public ScanRecord mainRecord;
	public ScanRecord otherRecord;
	
	public Location gpsLocation;
	
	public long timestamp;
	
	private boolean isEmpty(List<?> list)
	{
		if (list == null || list.size() == 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True when either list has at least one record.
	 */
	public boolean hasData()
	{
		return !isEmpty(wifiList) || !isEmpty(cellList);
	}
	
	/**
	 * Returns true when the Wi-Fi list is empty and the cell list is not.
	 */
	public boolean hasWifiOnly()
	{
		return isEmpty(wifiList) && !isEmpty(cellList);
	}
	
	/**
	 * Returns shared keys divided by distinct keys. For example, {A,B,C} and {B,C,D} give
	 * (3+3-4)/4 = 0.5. Two empty or null lists give 1, and one empty list gives 0. Duplicate keys
	 * within one list are counted as overlap.
	 */
	private float similarity(List<ScanRecord> list1, List<ScanRecord> list2)
	{
		if (list1 == list2)
		{
			return 1;
		}
		if (isEmpty(list1) && isEmpty(list2))
		{
			return 1;
		}
		
		if (isEmpty(list1) || isEmpty(list2))
		{
			return 0;
		}
		
		Set<String> keySet = new HashSet<String>();
		
		for (ScanRecord r : list1)
		{
			keySet.add(r.getKey());
		}
		for (ScanRecord r : list2)
		{
			keySet.add(r.getKey());
		}
		
		return (float) (list1.size() + list2.size() - keySet.size()) / keySet.size();
	}
	
	/**
	 * Returns false as soon as cell overlap is below cellRate, so wifiRate matters only for
	 * samples whose cells already match.
	 */
	public boolean isSimilar(LocationQuery other, float cellRate, float wifiRate)
	{
		float like1 = similarity(this.cellList, other.cellList);
		if (Logger.debugEnabled)
		{
			Logger.debug("cell like:" + like1);
		}
		
		if (like1 < cellRate)
		{
			return false;
		}
		float like2 = similarity(this.wifiList, other.wifiList);
		if (Logger.debugEnabled)
		{
			Logger.debug("wifi like:" + like2);
		}
		
		if (like2 < wifiRate)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Records within one list are joined by arraySp: cells "a" and "b" with "|" give "&bt=a|b".
	 * bt_t and wf_t carry the newest record timestamp and are omitted when all timestamps are 0.
	 * The result is true when cells, a valid main record or Wi-Fi were written; GPS alone does not
	 * count.
	 */
	public boolean appendParams(StringBuilder sb, boolean useAd, String arraySp)
	{
		boolean hasData = false;
		sb.append("v=").append(getVersion());
		
		// Wall-clock request time, not the elapsedRealtime base used by the scanners.
		long t=System.currentTimeMillis();
		sb.append("&t=").append(t);
		if (clientIp != null)
		{
			sb.append("&ip=").append(clientIp);
		}
		if (encoding != null)
		{
			sb.append("&ie=").append(encoding);
		}
		if (vendorId != null)
		{
			sb.append("&vid=").append(vendorId);
		}
		if (userId != null)
		{
			sb.append("&uid=").append(userId);
		}
		if (packageName != null)
		{
			sb.append("&pkg=").append(packageName);
		}
		sb.append("&net=").append(networkType);
		
		if (cellList != null && cellList.size() > 0)
		{
			hasData = true;
			int i=0;
			long ts=0;
			for (ScanRecord record : cellList)
			{
				if(i==0)
				{
					sb.append("&bt=").append(record.getRecordString());
				}
				else
				{
					sb.append(arraySp).append(record.getRecordString());
				}
				long t2=record.getTimestamp();
				ts=t2>ts?t2:ts;
				i++;
			}
			if(ts!=0)
			sb.append("&bt_t=").append(ts);
		}
		if (mainRecord != null && mainRecord.isValid())
		{
			hasData = true;
			sb.append("&wm=").append(mainRecord.getRecordString());
		}
		if (wifiList != null && wifiList.size() > 0)
		{
			hasData = true;
			int i = 0;
			long ts=0;
			for (ScanRecord record : wifiList)
			{

				if(i==0)
				{
					sb.append("&wf=").append(record.getRecordString());
				}
				else
				{
					sb.append(arraySp).append(record.getRecordString());
				}
				long t2=record.getTimestamp();
				ts=t2>ts?t2:ts;
				i++;
			}
			if(ts!=0)
				sb.append("&wf_t=").append(ts);
		}
		
		if(gpsLocation!=null)
		{
			sb.append("&gps=").append(gpsLocation.getLatitude()).append(",").append(gpsLocation.getLongitude());
			// The fix's own time, which may differ from t above.
			sb.append("&gps_t=").append(gpsLocation.getTime());
			if(gpsLocation.hasSpeed())
			{
				sb.append("&gps_s=").append(gpsLocation.getSpeed());
			}
			
			if(gpsLocation.hasAccuracy())
			{
				sb.append("&gps_r=").append(gpsLocation.getAccuracy());
			}
		}

		sb.append("&ad=");
		if(useAd)
			sb.append("1");
		else
		{
			sb.append("0");
		}

		return hasData;
	}
	
	public String clientIp;
	public String encoding;
}
