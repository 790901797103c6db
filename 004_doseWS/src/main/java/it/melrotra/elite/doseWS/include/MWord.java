/*
 * Holds a term with its frequency, its weight and a probability that is set apart from the
 * constructor, and writes it out two ways: toString joins term, frequency and weight with
 * semicolons, while serialize builds an MWORD XML element.
 */
package it.melrotra.elite.doseWS.include;

public class MWord {

	private String mword;
	private int frequency;
	private double weight;
	private double probability=0.0;

	public MWord(String mword, int frequency, double weight)
	{
		this.mword = mword;
		this.frequency = frequency;
		this.weight = weight;
	}

	public String getMWord()
	{
		// Only this getter trims; toString and serialize use the stored text as it is.
		return mword.trim();
	}

	public String toString()
	{
		return mword + ";" + frequency + ";" + weight;
	}

	public int getFrequency()
	{
		return frequency;
	}

	public double getWeight()
	{
		return weight;
	}

	public void setMWord(String mword)
	{
		this.mword = mword;
	}

	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}

	public void setWeight(double weight)
	{
		this.weight = weight;
	}

   public void setProbability(double p)
	{
		probability=p;
	}
   
   public double getProbability()
	{
		return probability;
	}
   
   public String serialize(){
   	  StringBuffer serialized=new StringBuffer();
   	  // The weight attribute carries probability, not the weight field, so it reads 0.0 until
   	  // setProbability has been called.
   	  serialized.append("<MWORD weight=\""+probability+"\" occurrence=\""+frequency+"\">");
   	  serialized.append(mword);
   	  serialized.append("</MWORD>");
      return serialized.toString();	  
   }
   
}
