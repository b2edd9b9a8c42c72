package ca.syberia.util;

import java.text.NumberFormat;

/**
 * A Benchmark measures the amount of time it takes to do an amount of
 * work.
 */
public class Benchmark 
{
    /** The name of one a unit of work. */
    private final String m_name;
    
    /** The number of units of work this benchmarks.  */
    private final long m_count;
    
    /** The time the benchmark was started. */
    private long m_startTime;

    /** The time the benchmark was stopped. */
    private long m_endTime;

    /**
     * Timing starts at construction. stop() must run before elapsedTime(), rate() or toString(),
     * since they read the end mark.
     */
    public Benchmark(String name, long count)
    {
        m_name = name;
        m_count = count;
        m_startTime = MonotonicTime.mark();
    }

    /** Stat counting again. */
    public void start() 
    { 
        m_startTime = MonotonicTime.mark(); 
    }
    
    /** Stop counting. */
    public void stop() 
    {
        m_endTime   = MonotonicTime.mark();
    }
    
    /** The rate all the work was completed at (in units per second). */
    public double rate()
    {
        // Elapsed time is in milliseconds, hence the factor of 1000. For example, 500 units in 250
        // ms gives 2000 units/s. A zero elapsed time gives Infinity, because the division is done
        // in double.
        return (1.0 * count()) / elapsedTime() * 1000;
    }
    
    /** 
     * The time it took to do one unit of work (in milliseconds). 
     */
    public double unitTime()
    {
        return (1.0 * elapsedTime()) / count();
    }
    
    /** Create a long string. */
    public String toString()
    {
        double diff = elapsedTime();
        double rate = rate();
        double unit = unitTime();
        
        NumberFormat formatSmall = NumberFormat.getInstance();
        formatSmall.setMinimumFractionDigits(3);
        formatSmall.setMaximumFractionDigits(3);
        
        NumberFormat formatBig = NumberFormat.getInstance();
        formatBig.setMinimumFractionDigits(0);
        formatBig.setMaximumFractionDigits(0);
        
        NumberFormat rateFormat = formatSmall;
        if (rate > 1000)
        {
            rateFormat = formatBig;
        }
        
        NumberFormat unitFormat = formatSmall;
        String unitUnits = "ms";
        // Times under 1 ms are shown in microseconds. For example, 0.25 ms becomes 250 us.
        if (unit < 1)
        {
            unit *= 1000;
            unitUnits = "us";
        }

        NumberFormat diffFormat = formatBig;
        String diffUnits = "ms";
        // Over a million milliseconds, seconds are shown as whole numbers. Between 1000 and a
        // million, they are shown with three decimals.
        if (diff > 1E6)
        {
            diff /= 1000;
            diffUnits = "s";
        }
        else if (diff > 1000)
        {
            diff /= 1000;
            diffUnits = "s";
            diffFormat = formatSmall;
        }
        
        String result = formatBig.format(m_count) + " " + m_name + "s in ";
        result += diffFormat.format(diff) + " " + diffUnits + " = ";
        result += rateFormat.format(rate) + " " + m_name + "s/s" + " = ";
        result += unitFormat.format(unit) + " " + unitUnits + "/" + m_name;
                
        return result;
    }
    
    /** Print the string to standard out. */
    public void print()
    {
        System.out.println(this);
    }
    
    /** The number of units of work completed. */
    public long count()
    {
        return m_count;
    }
    
    /** The name of a single unit of work. */
    public String name()
    {
        return m_name;
    }
    
    /** The time between start and stop (in milliseconds). */
    public long elapsedTime() 
    {
        return MonotonicTime.elapsedMillis(m_startTime, m_endTime);
    }

    /** 
     * The ratio with another Benchmark.  This value will be greater 
     * than one if the enclosing Benchmark is faster than the other.
     */
    public double ratio(Benchmark other)
    {
        // Greater than one when this benchmark's rate is higher. For example, 2000/s against 500/s
        // gives 4.
        return rate() / other.rate();
    }

    /**
     * A comparason with another Benchmark instance.  This will be a 
     * human readable string stating if the enclosing benchmark is faster
     * or slower than the other.
     */
    public String compare(Benchmark other)
    {
        NumberFormat f = NumberFormat.getInstance();
        f.setMinimumFractionDigits(2);
        f.setMaximumFractionDigits(2);
        return name() + " is " + f.format(ratio(other)) + " times faster than " + other.name();
    }
    
    /**
     * A comparason between this and another Benchmark, the same as
     * compare().
     */
    public String print(Benchmark other)
    {
        return compare(other);
    }
}
