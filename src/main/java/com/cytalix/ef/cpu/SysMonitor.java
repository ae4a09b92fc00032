package com.cytalix.ef.cpu;

import com.cytalix.ef.cpu.entry.CpuUsage;
import com.cytalix.ef.cpu.entry.DiskIoUsage;
import com.cytalix.ef.cpu.entry.MemoryUsage;
import com.cytalix.ef.cpu.entry.NetworkIoUsage;
import com.cytalix.ef.cpu.entry.PartitionUsage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * <pre> 
 * 리눅스 시스템 자원 사용량 측정 도구 (싱글톤).
 *  - /proc, /sys 및 df 명령을 이용하여 CPU, 물리 메모리, JVM 메모리, 디스크 I/O, 네트웍 I/O,
 *    파티션 사용량을 측정한다.
 *  - updateAll() 로 측정값을 갱신하고, 각 Getter 또는 toXml() 로 결과를 얻는다.
 *  - toXml() 에 포함될 항목은 EXPORT Mask 로 지정한다.
 * </pre>
 */
public final class SysMonitor
{
	public final static int EXPORT_CPU_USAGE			= 0x01;
	public final static int EXPORT_PHYSICAL_MEMORY_USAGE= 0x02;
	public final static int EXPORT_JVM_MEMORY_USAGE		= 0x04;
	public final static int EXPORT_DISK_IO_USAGES		= 0x08;
	public final static int EXPORT_NETWORK_IO_USAGES	= 0x10;
	public final static int EXPORT_DISK_PARTITION_USAGES= 0x20;
	/**
	 * The OR of all six EXPORT bits.
	 */
	public final static int EXPORT_ALL					= 0x3F;
	
	/**
	 * 측정항목에 대한 정의
	 * MEMORY TOTAL = 물리 메모리 전체 용량
	 * MEMORY USED  = 실제 사용량 (cache, buffer 제외)
	 * MEMORY FREE  = free + cache + buffer
	 */
	private MemoryUsage m_phyMemUsage = new MemoryUsage("PHYSICAL-MEMORY");;
	private MemoryUsage m_jvmMemUsage = new MemoryUsage("JVM-MEMORY");
	private CpuUsage    m_cpuUsage = new CpuUsage();
	private DiskIoUsage m_diskIoUsage = new DiskIoUsage();
	private NetworkIoUsage m_networkIoUsage = new NetworkIoUsage();
	private PartitionUsage m_partitionUsage = new PartitionUsage();
	
	private final static String PROC_MEMINFO   = "/proc/meminfo";
	private final static String PROC_STAT	   = "/proc/stat";
	private final static String PROC_UPTIME    = "/proc/uptime";
	private final static String PROC_DISKSTATS = "/proc/diskstats";
	private final static String SYS_DEVCPU     = "/sys/devices/system/cpu";
	private final static String SYS_UDEV_CLASS_NET = "/sys/class/net";
	private final static String SYSCONF_HELPER = "bin/_sysconf_helper";
	
	private final static long BYTES_PER_SECTOR   = 512;
	private final static long SAMPLING_INTERVAL  = 1000L * 1;
	
	private int  m_hz;
	private int  m_numberOfCpus;
	private String m_sysconfHelper = SYSCONF_HELPER;
	private long m_samplingInterval = SAMPLING_INTERVAL;		
	private int  m_exportMask = EXPORT_ALL;
	
	private static final class _SingletonHolder
	{		
		/**
		 * The holder class is initialized on the first getInstance call. The constructor then runs
		 * the helper process and reads /sys or /proc once.
		 */
		static final SysMonitor g_Instance = new SysMonitor();
	}
	
	/**
	 * reference class
	 */
	private static class _Ref<T>
	{
		T peer;
		
		_Ref(T peer)
		{
			this.peer = peer;
		}
		
		T getPeer()
		{
			return peer;
		}
		
		void setPeer(T peer)
		{
			this.peer = peer;
		}
		
		void swap(_Ref<T> w2)
		{
			T temp = this.peer;
			this.peer = w2.peer;
			w2.peer = temp; 
		}
	}
	
	/**
	 * CPU 사용량 구조체
	 */
	private final static class _RawCpuUsage
	{
		long cuse;	// 00. user
		long cnic;  // 01. nice
		long csys;	// 02. system
		long cidl;	// 03. idle
		long ciow;	// 04. iowait
		long chit;	// 05. hirq     <- 하드웨어 인터럽트
		long csit;	// 06. sirq     <- 소프트웨어 인터럽트
		long cstl;	// 07. steal
		long cgst;	// 08. guest
		
		void clear()
		{
			cuse = cnic = csys = cidl = ciow = chit = csit = cstl = cgst = 0;
		}
	}
	
	private final static class _RawDiskIoUsage
	{
		int  major, minor;
		long rticks, rsectors, rmerges, rios;
		long wticks, wsectors, wmerges, wios;
		String name;
		
		void clear()
		{
			major = minor = 0;
			rticks = rsectors = rmerges = rios = wticks = wsectors = wmerges = wios = 0;
			name = null;
		}
	}
	
	private final static class _RawNetworkIoUsage
	{
		String name;
		String mac;
		long   rxbytes, txbytes;
		long   rxpackets, txpackets;
		
		void clear()
		{
			name = mac = null;
			rxbytes = rxpackets = 0;
			txbytes = txpackets = 0;
		}
	}
	
	/**
	 * SingleTon 객체 패턴 구성.
	 */
	private SysMonitor()
	{
		// The helper's exit code is taken as HZ, with 100 on failure. An exit status only carries
		// 0 to 255.
		try {m_hz = _getClkTck();}
		catch (IOException ie) {m_hz = 100;}

		// If counting fails with an IOException, one CPU is assumed, and uptime-based intervals
		// are then not read.
		try {m_numberOfCpus = _getNumberOfCpus();}
		catch (IOException ie) {m_numberOfCpus = 1;} 
	}
	
	/**
	 * SysMonitor 개체 싱글톤 인스턴스 취득.
	 * @return SysMonitor 객체
	 */
	public static SysMonitor getInstance()
	{
		return _SingletonHolder.g_Instance;
	}
	
	/**
	 * 취득 간격 취득.
	 * @return	millisecond
	 */
	public long getSamplingInterval() {return m_samplingInterval;}
	
	/**
	 * 취득 간격 설정.
	 * @param interval	millisecond
	 */
	public void setSamplingInterval(long interval) {m_samplingInterval = interval;}
	
	/**
	 * SysConf Helper 경로 취득.
	 * @return	sysconf_helper 의 경로
	 */
	public String getSysConfHelperPath() {return m_sysconfHelper;}
	
	/**
	 * sysconf_helper 경로 설정. 
	 * @param path sysconf_helper 의 경로
	 */
	public void setSysConfHelperPath(String path)
	{
		m_sysconfHelper = path;
		try {m_hz = _getClkTck();}
		catch (IOException ie) {m_hz = 100;}
	}
	
	/**
	 * Export Mask 취득.
	 * @return	EXPORT Mask
	 */
	public int getExportMask() {return m_exportMask;}
	
	/**
	 * EXPORT Mask 설정.
	 * @param mask	EXPORT Mask
	 */
	public void setExportMask(int mask) {m_exportMask = mask;}
	
	/**
	 * Steps run in this order and take at least the sampling interval because of the sampling sleep. An
	 * exception stops the remaining steps, which keep their previous results.
	 */
	public void updateAll() throws IOException
	{
		_updatePhysicalMemoryUsage();
		_updateJvmMemoryUsage();
		_updateCpuDiskIoNetworkUsage();
		_updatePartitionUsage();
	}
	
	/**
	 * 물리 메모리 사용량 측정 함수.
	 */
	private void _updatePhysicalMemoryUsage() throws IOException
	{
		BufferedReader br = new BufferedReader(new FileReader(PROC_MEMINFO));
		String line;
		StringTokenizer stok;
		long memTotal = 0;
		long memFree  = 0;
		long memBuffers = 0;
		long memCached  = 0;
		long memUsed = 0;
		
		while ((line = br.readLine()) != null)
		{
			// Each line needs at least a label and an amount, or nextToken throws.
			stok = new StringTokenizer(line, ": \t");
			String label  = stok.nextToken();
			String amount = stok.nextToken();
			// /proc/meminfo gives kB, and shifting left by 10 converts to bytes.
			if ("MemTotal".equalsIgnoreCase(label))  memTotal = Long.parseLong(amount) << 10;
			else if ("MemFree".equalsIgnoreCase(label)) memFree = Long.parseLong(amount) << 10;
			else if ("Buffers".equalsIgnoreCase(label)) memBuffers = Long.parseLong(amount) << 10;
			else if ("Cached".equalsIgnoreCase(label)) memCached = Long.parseLong(amount) << 10;
		}
		
		br.close();
		// MemTotal 1000, MemFree 200, Buffers 50, Cached 250 (kB) give used 500 and free 500,
		// since buffers and cache count as free.
		memUsed = memTotal - memFree;
		memFree = memFree + memBuffers + memCached;
		memUsed = memUsed - (memBuffers + memCached);
		
		m_phyMemUsage.set(memTotal, memUsed, memFree);
	}
	
	/**
	 * 가상 메모리 사용량 측정 함수
	 * 자바의 Runtime.getRuntime() 객체를 이용해서 얻는다.
	 * runtime.totalMemory() : 현재 jvm 메모리 영역을 말한다.
	 * runtime.maxMemory()   : -Xmx 값을 말한다.
	 * totalMemory()-freeMemory(): 실제 사용중인 메모리 영역
	 */
	private void _updateJvmMemoryUsage()
	{
		long memMax  = 0;
		long memFree = 0;
		long memTotal= 0;
		
		memMax		= Runtime.getRuntime().maxMemory();
		memFree		= Runtime.getRuntime().freeMemory();
		memTotal	= Runtime.getRuntime().totalMemory();

		// Max heap is the total, used is committed minus free, and free is max minus used.
		// Example: max 512, total 256, free 56 give used 200 and free 312.
		m_jvmMemUsage.set(memMax, memTotal-memFree, memMax-(memTotal-memFree));
	}
	
	/**
	 * 측정 구간의 길이를 구하는 함수<br />
	 * 구간 차이는 32비트 카운터의 wrap-around 를 고려하여 하위 32비트만 취한다.
	 * @param prevUptime 측정 시작 시간(jiffies값)
	 * @param currUptime 측정 종료 시간(jiffies값)
	 * @return 측정 구간 길이
	 */
	private long _getInterval(final long prevUptime, final long currUptime)
	{
		long interval;
		
		// A zero start means there is no earlier reading, so the whole current value is the
		// interval. Otherwise the low 32 bits are kept: prev 0xFFFFFFFB and curr 5 give 10.
		if (prevUptime == 0) interval = currUptime;
		else interval = ((currUptime - prevUptime) & 0xFFFFFFFFL);

		// 구간이 0 이면 0 으로 나누지 않도록 1 로 둔다
		if (interval == 0) interval = 1;
		
		return interval;
	}
	
	/**
	 * 측정값을 실제 사용량 비율값으로 환산하기 위한 함수
	 * @param v1 측정 시작 시의 값
	 * @param v2 측정 종료 시의 값
	 * @param interval 측정 구간 길이
	 * @return 사용량 비율값
	 */
	private double _normalizeValue(long v1, long v2, long interval)
	{
		double retVal;
		
		// When the value went backwards and the old value fits in 32 bits, the counter is taken to
		// have wrapped, so only the low 32 bits of the difference count. Example: v1 0xFFFFFFF0,
		// v2 0x10 gives 0x20, and 32 over interval 200 gives 16.0 percent.
		if (v2 < v1 && v1 <= 0xFFFFFFFFL) retVal = (((double) ((v2 - v1) & 0xFFFFFFFFL) / interval) * 100.0);
		else retVal = (((double) (v2 - v1) / interval) * 100.0);
		
		return retVal;
	}
	
	private double _normalizeValueByHz(long v1, long v2, long interval)
	{
		double retVal;
		
		// Same wrap rule, but the per-tick delta is multiplied by m_hz to get a per-second rate.
		// Example: 300 I/Os over 200 ticks at HZ 100 gives 150 per second.
		if (v2 < v1 && v1 <= 0xFFFFFFFFL) retVal = (((double) ((v2 - v1) & 0xFFFFFFFFL) / interval) * m_hz);
		else retVal = (((double) (v2 - v1) / interval) * m_hz);
		
		return retVal;
	}
	
	/**
	 * Kernel uptime info 취득 함수.
	 * /proc/uptime 의 가동시간(초.1/100초)을 HZ 단위의 tick 수로 환산한다.
	 * @return 시스템 가동시간
	 */	
	private long _readUptime() throws IOException
	{
		BufferedReader br = new BufferedReader(new FileReader(PROC_UPTIME));
		String line = br.readLine();
		br.close();
		
		long uptime = 0; long uptimeSec = 0; long uptimeCent = 0;
		uptimeSec = Long.parseLong(line.substring(0, line.indexOf(".")));
		uptimeCent = Long.parseLong(line.substring(line.indexOf(".")+1, line.indexOf(" ")));
		// Seconds and hundredths become ticks. Example: "12345.67 ..." at HZ 100 gives 1234567. At
		// HZ 250, 67*250/100 truncates to 167. The line needs a '.' and then a space, or substring
		// throws.
		uptime = (uptimeSec * m_hz + (uptimeCent * m_hz / 100));
		return uptime;
	}
	
	/**
	 * SysConf Helper 를 이용한 HZ 취득 함수 (helper 의 종료코드가 HZ 값)
	 * @return HZ
	 */
	private int _getClkTck() throws IOException
	{
		final String helper = m_sysconfHelper;
		ProcessBuilder pb = new ProcessBuilder(helper);
		Process proc = pb.start();
		try {proc.waitFor();}
		catch (InterruptedException ie) {}
		return proc.exitValue();
	}
	
    /**
     * CPU 갯수 파악.
     * @return cpu 의 총계
     */
	private int _getNumberOfCpus() throws IOException
	{
		int count =  0;
		File sysDevCpu = new File(SYS_DEVCPU);
		
		if (sysDevCpu.exists() == false)
		{
			// /sys 가 없으면 /proc/stat 의 cpuN 라인 갯수로 센다
			BufferedReader br = new BufferedReader(new FileReader(PROC_STAT));
			String line;

			while ((line=br.readLine()) != null)
			{
				// Matches per-CPU lines such as "cpu0 ...", not the aggregate "cpu " line.
				if (line.matches("^cpu[0-9]+\\s[0-9\\s]*")) count++;
			}
			br.close();
			
			return count;
		}
		else
		{
			String[] subDirs = sysDevCpu.list();
			
			if (subDirs == null)
			{
				return count;
			}
			
			for (int i=0; i < subDirs.length; i++)
			{
				// Counts only entries named cpu followed by a digit. Other cpu-prefixed entries
				// are ignored.
				if (subDirs[i].startsWith("cpu") && (subDirs[i].length() > 3) && Character.isDigit(subDirs[i].charAt(3)))
				{
					count++;
				}
			}
			
			return count;
		}
	}
	
	/** CPU 수치 취득 */
	private _RawCpuUsage _readCpuStats(_RawCpuUsage cpuUsage, _Ref<Long> uptime) throws IOException
	{
		BufferedReader br = new BufferedReader(new FileReader(PROC_STAT));
		String line; StringTokenizer stok;
		
		while ((line = br.readLine()) != null)
		{
			if (line.startsWith("cpu ")) break;
		}
		
		br.close();
		
		// Only the aggregate line starts with "cpu " with a trailing space. Per-CPU lines start
		// with "cpuN" and are passed over.
		if (line == null) throw new IOException("CPU usage entry dose not exist in \""+PROC_STAT+"\"");
		
		// Clearing first leaves iowait, irq, steal and guest at 0 when the line has fewer fields.
		cpuUsage.clear();
		stok = new StringTokenizer(line, " \t");
		stok.nextToken(); // cpu 라는 문자열 소비
		cpuUsage.cuse = Long.parseLong(stok.nextToken()); // 유저 cpu 소비량
		cpuUsage.cnic = Long.parseLong(stok.nextToken()); // 유저 cpu 소비량 nice
		cpuUsage.csys = Long.parseLong(stok.nextToken()); // 시스템 cpu 소비량
		cpuUsage.cidl = Long.parseLong(stok.nextToken()); // idle 소비량
		if (stok.hasMoreTokens()) cpuUsage.ciow = Long.parseLong(stok.nextToken()); // iowait 의 값
		if (stok.hasMoreTokens()) cpuUsage.chit = Long.parseLong(stok.nextToken()); // hirq 의 값
		if (stok.hasMoreTokens()) cpuUsage.csit = Long.parseLong(stok.nextToken()); // sirq 의 값
		if (stok.hasMoreTokens()) cpuUsage.cstl = Long.parseLong(stok.nextToken()); // steal 의 값
		if (stok.hasMoreTokens()) cpuUsage.cgst = Long.parseLong(stok.nextToken()); // guest 의 값
		
		// The CPU interval is the sum of every field except guest. Guest is instead subtracted
		// from user+nice when the shares are computed.
		uptime.setPeer(cpuUsage.cuse + cpuUsage.cnic + cpuUsage.csys	+ cpuUsage.cidl 
					   + cpuUsage.ciow + cpuUsage.chit + cpuUsage.csit 	+ cpuUsage.cstl);
		
		return cpuUsage;
	}
	
	/**
	 * 디스크 수치 취득.
	 * /proc/diskstats 에서 필드가 14개 이상인 라인 중 메이저 넘버가 8 (SCSI 디스크)인 장치만 포함한다.
	 */
	private _RawDiskIoUsage[] _readDiskIoStats() throws IOException
	{
		_RawDiskIoUsage diskIoUsage; 
		ArrayList<_RawDiskIoUsage> diskIoUsages = new ArrayList<_RawDiskIoUsage>();
		BufferedReader br = new BufferedReader(new FileReader(PROC_DISKSTATS));
		String line; StringTokenizer stok;
		
		while ((line=br.readLine()) != null)
		{
			stok = new StringTokenizer(line, " \t\r\n");
			// Only lines with at least 14 fields are parsed; shorter lines are skipped.
			if (stok.countTokens() < 14) continue;
			int major = Integer.parseInt(stok.nextToken());  // major number
			int minor = Integer.parseInt(stok.nextToken());  // minor number
			String name = stok.nextToken();                 // device name
			long rios   = Long.parseLong(stok.nextToken()); // reads completed
			long rmerges= Long.parseLong(stok.nextToken()); // reads merged
			long rsectors=Long.parseLong(stok.nextToken()); // sectors read
			long rticks = Long.parseLong(stok.nextToken()); // time spent reading
			long wios	= Long.parseLong(stok.nextToken()); // writes completed
			long wmerges= Long.parseLong(stok.nextToken()); // writes merged
			long wsectors=Long.parseLong(stok.nextToken()); // sectors written
			long wticks	= Long.parseLong(stok.nextToken()); // time spent writing
			
			// Only major number 8 is kept, after the whole line has been parsed.
			if (major != 8) continue;
			diskIoUsage = new _RawDiskIoUsage();
			diskIoUsage.clear();
			diskIoUsage.major = major;
			diskIoUsage.minor = minor;
			diskIoUsage.name  = name;
			diskIoUsage.rios  = rios;
			diskIoUsage.rmerges = rmerges;
			diskIoUsage.rsectors= rsectors;
			diskIoUsage.rticks  = rticks;
			diskIoUsage.wios    = wios;
			diskIoUsage.wmerges = wmerges;
			diskIoUsage.wsectors= wsectors;
			diskIoUsage.wticks  = wticks;
			diskIoUsages.add(diskIoUsage);
		}
		
		br.close();
		_RawDiskIoUsage[] a = new _RawDiskIoUsage[diskIoUsages.size()];
		return diskIoUsages.toArray(a);
	}
	
	/** 네트웍 장치 파일의 디렉토리 리스팅 추출 시 각 장치 파일의 type 파일의 값이 1일 시만 포함하도록 한다. */
	private _RawNetworkIoUsage[] _readNetworkIoStats() throws IOException
	{
		_RawNetworkIoUsage networkIoUsage;
		ArrayList<_RawNetworkIoUsage> networkIoUsages = new ArrayList<_RawNetworkIoUsage>();
		File[] netDevs = (new File(SYS_UDEV_CLASS_NET)).listFiles();
		BufferedReader br = null;

		for (int i=0; i < netDevs.length; i++)
		{
			String devPath = netDevs[i].getAbsolutePath();
			
			br = new BufferedReader(new FileReader(devPath+"/type"));
			// Only interfaces whose type file reads 1 are collected. Any unreadable or non-numeric
			// file aborts the whole read.
			int type = Integer.parseInt(br.readLine());
			br.close();
			
			if (type != 1) continue;
			
			String name = netDevs[i].getName();
			
			br = new BufferedReader(new FileReader(devPath+"/address"));
			String mac = br.readLine();
			br.close();
			
			br = new BufferedReader(new FileReader(devPath+"/statistics/rx_bytes"));
			long rxbytes = Long.parseLong(br.readLine());
			br.close();
			
			br = new BufferedReader(new FileReader(devPath+"/statistics/tx_bytes"));
			long txbytes = Long.parseLong(br.readLine());
			br.close();
			
			br = new BufferedReader(new FileReader(devPath+"/statistics/rx_packets"));
			long rxpackets = Long.parseLong(br.readLine());
			br.close();
			
			br = new BufferedReader(new FileReader(devPath+"/statistics/tx_packets"));
			long txpackets = Long.parseLong(br.readLine());
			br.close();
			
			networkIoUsage = new _RawNetworkIoUsage();
			networkIoUsage.clear();
			networkIoUsage.name = name;
			networkIoUsage.mac = mac;
			networkIoUsage.rxbytes = rxbytes;
			networkIoUsage.txbytes = txbytes;
			networkIoUsage.rxpackets = rxpackets;
			networkIoUsage.txpackets = txpackets;
			networkIoUsages.add(networkIoUsage);
		}

		_RawNetworkIoUsage[] a = new _RawNetworkIoUsage[networkIoUsages.size()];
		return networkIoUsages.toArray(a);
	}
	
	/**
	 * CPU, 디스크 I/O, 네트웍 I/O 사용량 측정 함수
	 * 취득 간격으로 두 번 수치를 읽어 그 차이로 사용량을 계산한다.
	 */
	private void _updateCpuDiskIoNetworkUsage() throws IOException
	{
		_RawCpuUsage[]				cpuUsages 	 = new _RawCpuUsage[2];
		_RawDiskIoUsage[][]			diskIoUsages = new _RawDiskIoUsage[2][];
		_RawNetworkIoUsage[][] 		networkIoUsages = new _RawNetworkIoUsage[2][];
		
		cpuUsages[0] = new _RawCpuUsage();
		cpuUsages[1] = new _RawCpuUsage();
		cpuUsages[0].clear();
		cpuUsages[1].clear();
		
		// Java does not allow a generic array to be created directly, so Array.newInstance with an
		// unchecked cast is used.
		_Ref<Long>[]  uptimes = (_Ref<Long>[])Array.newInstance(_Ref.class, 2);
		uptimes[0] = new _Ref<Long>(0L); uptimes[1] = new _Ref<Long>(0L);
		
		_Ref<Long>[]  uptimes0 = (_Ref<Long>[])Array.newInstance(_Ref.class, 2);
		uptimes0[0] = new _Ref<Long>(0L); uptimes0[1] = new _Ref<Long>(0L);
		
		// 1. 멀티 프로세서인 경우 시스템 uptime 조회
		if (m_numberOfCpus > 1) uptimes0[0].setPeer(_readUptime());

		// 2. CPU 사용량 조회
		_readCpuStats(cpuUsages[0], uptimes[0]);
		
		// 3. 디스크 I/O 수치 조회
		diskIoUsages[0] = _readDiskIoStats();

		// 4. 네트웍 I/O 수치 조회
		networkIoUsages[0] = _readNetworkIoStats();

		// 취득 간격만큼 쉰다.
		try {Thread.sleep(m_samplingInterval);}
		catch (InterruptedException ie) {}
		
		// 5. 멀티 프로세서인 경우 시스템 uptime 조회
		if (m_numberOfCpus > 1) uptimes0[1].setPeer(_readUptime());

		// 6. CPU 사용량 조회
		_readCpuStats(cpuUsages[1], uptimes[1]);
		
		// 7. 디스크 I/O 수치 조회
		diskIoUsages[1] = _readDiskIoStats();

		// 8. 네트웍 I/O 수치 조회
		networkIoUsages[1] = _readNetworkIoStats();

		long interval;
		
		// CPU 사용량 계산
		interval = _getInterval(uptimes[0].getPeer(), uptimes[1].getPeer());
		
	    m_cpuUsage.set(_normalizeValue((cpuUsages[0].cuse + cpuUsages[0].cnic - cpuUsages[0].cgst)
						,(cpuUsages[1].cuse + cpuUsages[1].cnic - cpuUsages[1].cgst), interval)
					   ,_normalizeValue((cpuUsages[0].csys          + cpuUsages[0].csit + cpuUsages[0].chit)
						,(cpuUsages[1].csys + cpuUsages[1].csit + 	cpuUsages[1].chit), interval)
					   ,_normalizeValue(cpuUsages[0].cidl, cpuUsages[1].cidl, interval)
					   ,_normalizeValue(cpuUsages[0].ciow, cpuUsages[1].ciow, interval)
					   ,_normalizeValue(cpuUsages[0].cstl, cpuUsages[1].cstl, interval));
		
		// With more than one CPU, disk and network rates use /proc/uptime ticks instead; with one
		// CPU the CPU tick interval is kept.
		if (m_numberOfCpus > 1) interval = _getInterval(uptimes0[0].getPeer(), uptimes0[1].getPeer());
		
		// 디스크 사용량 갱신
		if (diskIoUsages[0].length == diskIoUsages[1].length)
		{
			m_diskIoUsage.clear();
			for (int i=0; i < diskIoUsages[0].length; i++)
			{
				_RawDiskIoUsage du0 = null, du1 = null;
				// Devices are matched by position first and by name when the names differ. A
				// device with no match in the second sample is skipped.
				if (diskIoUsages[0][i].name.equals(diskIoUsages[1][i].name) == false)
				{
					for (int k=0; k < diskIoUsages[1].length; k++)
					{
						if (diskIoUsages[0][i].name.equals(diskIoUsages[1][k].name))
						{
							du0 = diskIoUsages[0][i];
							du1 = diskIoUsages[1][k];
							break;
						}
					}
				}
				else {du0 = diskIoUsages[0][i]; du1 = diskIoUsages[1][i];}
				
				if ((du0 == null) || (du1 == null)) continue;

				long rsectors = (du1.rsectors - du0.rsectors);
				// The raw sector difference is masked to 32 bits only when it went backwards from
				// a value that fits in 32 bits.
				if ((du1.rsectors < du0.rsectors) && (du0.rsectors <= 0xFFFFFFFFL)) rsectors &= 0xFFFFFFFFL;
				long wsectors = (du1.wsectors - du0.wsectors);
				if ((du1.wsectors < du0.wsectors) && (du0.wsectors <= 0xFFFFFFFFL)) wsectors &= 0xFFFFFFFFL;

				m_diskIoUsage.add(du0.name, du0.major, du0.minor
								  ,_normalizeValueByHz((du0.rios + du0.wios)//--> i/o count 가 IOPS 이다.
													   ,(du1.rios + du1.wios), interval)
								  ,_normalizeValueByHz(du0.rsectors, du1.rsectors, interval) * BYTES_PER_SECTOR
								  ,_normalizeValueByHz(du0.wsectors, du1.wsectors, interval) * BYTES_PER_SECTOR
								  ,rsectors * BYTES_PER_SECTOR//--> diff throughput 들이다.
								  ,wsectors * BYTES_PER_SECTOR);
			}
		}

		// 네트웍 사용량 갱신
		if (networkIoUsages[0].length == networkIoUsages[1].length)
		{
			m_networkIoUsage.clear();
			for (int i=0; i < networkIoUsages[0].length; i++)
			{
				_RawNetworkIoUsage net0 = null, net1 = null;
				if (networkIoUsages[0][i].name.equals(networkIoUsages[1][i].name) == false)
				{
					for (int k=0; k < networkIoUsages[1].length; k++)
					{
						if (networkIoUsages[0][i].name.equals(networkIoUsages[1][k].name))
						{
							net0 = networkIoUsages[0][i];
							net1 = networkIoUsages[1][k];
							break;
						}
					}
				}
				else {net0 = networkIoUsages[0][i]; net1 = networkIoUsages[1][i];}
				
				if ((net0 == null) || (net1 == null)) continue;
				
				// Raw differences over the sampling gap, reported alongside the per-second
				// rates.
				long rxbytes = (net1.rxbytes - net0.rxbytes);
				long txbytes = (net1.txbytes - net0.txbytes);
				long rxpackets = (net1.rxpackets - net0.rxpackets);
				long txpackets = (net1.txpackets - net0.txpackets);

				m_networkIoUsage.add(net0.name, net0.mac
									,_normalizeValueByHz(net0.rxbytes, net1.rxbytes, interval)
									,_normalizeValueByHz(net0.txbytes, net1.txbytes, interval)
									,rxbytes, txbytes, rxpackets, txpackets);
			}
		}
	}
	
	/** 파티션 디스크 사용량 취득 */
	private void _updatePartitionUsage() throws IOException
	{
		// With --print-type the columns are name, type, size, used, available, use% and mount
		// point. --block-size=1 makes the sizes bytes.
		ProcessBuilder pb = new ProcessBuilder("df", "--block-size=1", "--type=ext", "--type=ext2",
						"--type=ext3", "--type=reiserfs", "--type=jfs", "--type=xfs", "--type=ntfs",
						"--type=vfat", "--print-type");
		Process proc = pb.start();
		BufferedReader stdin = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		String line; StringTokenizer stok;
		m_partitionUsage.clear();
		// The first line of df output is the header and is dropped.
		stdin.readLine();//--> 제목 행 처리용
		
		while ((line=stdin.readLine()) != null)
		{
			if (line.startsWith("/dev") == false) continue;//--> /dev 장치만 처리
			stok = new StringTokenizer(line, " \r\n");
			// 장치명이 길어 다음 줄로 넘어간 경우 두 줄을 합친다
			if (stok.countTokens() == 1)
			{
				// A long device name leaves its numbers on the next line, so the two lines are
				// joined before parsing.
				line += (" " + stdin.readLine());
				stok = new StringTokenizer(line, " \r\n");
			}
			String name = stok.nextToken();
			String fs   = stok.nextToken();
			long   size = Long.parseLong(stok.nextToken());
			long   used = Long.parseLong(stok.nextToken());
			long   available = Long.parseLong(stok.nextToken());
			// Skips the use% column.
			stok.nextToken();
			// Switching the delimiter to line ends takes the rest of the line, so mount points
			// containing spaces stay whole. The leading space is then cut off.
			String mountedOn = stok.nextToken("\r\n");
			mountedOn = mountedOn.substring(1);
			m_partitionUsage.add(name, fs, size, used, available, mountedOn);
		}
		
		try {proc.waitFor();}
		catch (InterruptedException ie) {}
	}
	
	/**
	 * 물리 메모리 사용량 취득.
	 * @return 물리 메모리 사용량 구조체
	 */
	public MemoryUsage  getPhyMemUsage() {return m_phyMemUsage;}
	
	/**
	 * 가상 메모리(JVM) 사용량 취득.
	 * @return 가상 메모리 사용량 구조체
	 */
	public MemoryUsage  getJvmMemUsage() {return m_jvmMemUsage;}
	
	/**
	 * CPU 사용량 취득
	 * @return CPU 사용량 구조체
	 */
	public CpuUsage getCpuUsage() {return m_cpuUsage;}
	
	/**
	 * 디스크 I/O 사용량 취득
	 * @return 디스크 I/O 사용량 컬렉션
	 */
	public DiskIoUsage getDiskIoUsage() {return m_diskIoUsage;}
	
	/**
	 * 네트웍 I/O 사용량 취득
	 * @return 네트웍 I/O 사용량 컬렉션
	 */
	public NetworkIoUsage getNetworkIoUsage() {return m_networkIoUsage;}
	
	/**
	 * 파일 시스템의 파티션 공간 사용량 취득
	 * @return 파일 시스템 파티션 공간 사용량 구조체
	 */
	public PartitionUsage getPartitionUsage() {return m_partitionUsage;}
	
	/**
	 * 현재 시스템의 자원 사용정보를 XML 형태로 전환<br>
	 * @return 자원사용정보 (XML 형식)
	 */
	public String toXml()
	{
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sbuf.append("<system-usages>\n");
		
		// Each section is written only when its bit is set in the mask.
		if ((m_exportMask & EXPORT_CPU_USAGE) == EXPORT_CPU_USAGE)
		{
			sbuf.append("\n<!-- CPU USAGE -->");
			sbuf.append(m_cpuUsage.toXml());
		}
		
		if ((m_exportMask & EXPORT_PHYSICAL_MEMORY_USAGE) == EXPORT_PHYSICAL_MEMORY_USAGE)
		{
			sbuf.append("\n<!-- PHYSICAL MEMORY USAGE -->");
			sbuf.append(m_phyMemUsage.toXml());
		}
		
		if ((m_exportMask & EXPORT_JVM_MEMORY_USAGE) == EXPORT_JVM_MEMORY_USAGE)
		{
			sbuf.append("\n<!-- JVM MEMORY USAGE -->");
			sbuf.append(m_jvmMemUsage.toXml());
		}
		
		if ((m_exportMask & EXPORT_DISK_IO_USAGES) == EXPORT_DISK_IO_USAGES)
		{
			sbuf.append("\n<!-- DISK I/O USAGES -->");
			sbuf.append(m_diskIoUsage.toXml());
		}
		
		if ((m_exportMask & EXPORT_NETWORK_IO_USAGES) == EXPORT_NETWORK_IO_USAGES)
		{
			sbuf.append("\n<!-- NETWORK I/O USAGES -->");
			sbuf.append(m_networkIoUsage.toXml());
		}
		
		if ((m_exportMask & EXPORT_DISK_PARTITION_USAGES) == EXPORT_DISK_PARTITION_USAGES)
		{
			sbuf.append("\n<!-- DISK PARTITION USAGES -->");
			sbuf.append(m_partitionUsage.toXml());
		}
		
		sbuf.append("</system-usages>");
		return sbuf.toString();
	}
	
	public static void main(String[] args) throws Throwable
	{
		SysMonitor mon = SysMonitor.getInstance();
		mon.setSamplingInterval(5000);
		mon.setSysConfHelperPath("bin/_sysconf_helper");
		mon.setExportMask(SysMonitor.EXPORT_NETWORK_IO_USAGES);
		// No pause of its own; each pass lasts about the sampling interval because of the sleep inside
		// updateAll.
		for(;;)
		{
			mon.updateAll();
		}
	}
}
