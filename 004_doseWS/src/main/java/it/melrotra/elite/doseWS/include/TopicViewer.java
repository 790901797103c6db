/*
 * A Swing window that draws topic scores as a horizontal bar chart with JFreeChart and can save
 * the chart as a PNG. Callers must first call setNames, then setData, then createChart, and only
 * then show or save. setData sizes its array from the names, and createChart reads both arrays.
 * Closing the window ends the whole JVM.
 */
package it.melrotra.elite.doseWS.include;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

public class TopicViewer
  extends JFrame {
  private String[] seriesName = {"Conceptual Spectrum for: "};
  private String[] categoryNames;
  private Double[] categoryData;
  private DefaultCategoryDataset topicSet;
  private JFreeChart topicChart;
  private ChartPanel panelView;
  private String spectrumURI;

  public TopicViewer() {
      initComponents();
      initCustomized();
  }
  public void setNames(String[] allNames) {
      try {
          categoryNames = new String[allNames.length];
          for(int i=0; i<allNames.length; i++) {
              String fullName = allNames[i];
              int index = fullName.indexOf('#');
              String name = fullName.substring(index+1, fullName.length());
              categoryNames[i] = new String("   "+name);
          }
      }
      catch(Exception e) { System.out.println(e); }
  }  
  
  /**
   * The array length comes from categoryNames, so without an earlier setNames the exception is
   * caught and only printed.
   */
  public void setData(Double[] data) {
      try {
          categoryData = new Double[categoryNames.length];
          for(int i=0; i<data.length; i++)
          categoryData[i] = data[i];
      }
      catch(Exception e) { System.out.println("topicViewer [ERROR]: "+e); }
  }
  /**
   * Used only in the chart title; if it is never set, the title shows "null".
   */
  public void setCurrentSpectrumURI(String uri) {
      this.spectrumURI = new String(uri);
  }

   public void initCustomized() {
       // Runs after pack() in initComponents, so this fixed size is the one that applies.
       setSize(700,470);
       setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/Logo_elite.GIF"))); 
   }
    public void createChart() {
         topicSet = new DefaultCategoryDataset();
         double max = 0;
         // The maximum starts at 0, so when every value is 0 or below, no bar passes the filter
         // that follows.
         for(int i=0; i<categoryData.length; i++) {
             if(categoryData[i] > max)
                 max = categoryData[i];
         }        
         // only topics above 10% of the maximum are shown
         for(int i=0; i<categoryData.length; i++) {
             if(categoryData[i] > 0.1*max)
                 topicSet.addValue(categoryData[i], categoryNames[i], categoryNames[i]);
         }
         BarRenderer renderer = new BarRenderer();
         
         renderer.setDrawBarOutline(true);      
         renderer.setMaxBarWidth(1.0);
         renderer.setMinimumBarLength(0.3);    
         
         CategoryAxis topicAxis = new CategoryAxis("Topics");
         topicAxis.setTickLabelFont(new Font("Courier", Font.PLAIN, 10));
         // margins allowed for first and last category bars
	topicAxis.setUpperMargin(0.05);
	topicAxis.setLowerMargin(0.05);
	topicAxis.setMaxCategoryLabelWidthRatio(0.2f);
        topicAxis.setCategoryLabelPositionOffset(2);
	// margins between categories
	topicAxis.setCategoryMargin(0.0);
        topicAxis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
        topicAxis.setFixedDimension(0.6);
        
        NumberAxis valueAxis = new NumberAxis();
        valueAxis.setTickLabelFont(new Font("Courier", Font.PLAIN, 10));
        valueAxis.setFixedDimension(0.6);
        
        CategoryPlot plot = new CategoryPlot(topicSet,topicAxis,valueAxis,renderer);
        plot.setDataAreaRatio(1.2);
        plot.setOrientation(PlotOrientation.HORIZONTAL);
        
        topicChart = new JFreeChart(plot);
        topicChart.setTitle("Conceptual Spectrum for: "+this.spectrumURI);
        
        panelView = new ChartPanel(topicChart);
        // Replaces the FlowLayout content pane set up in initComponents.
        setContentPane(panelView);
    }
    /**
     * Writes a 1024x768 PNG and returns 0; any exception, including calling this before
     * createChart, returns -1.
     */
    public int saveChart(String chartFilename) {
        try {
        ChartUtilities.saveChartAsPNG(
       new File(chartFilename), topicChart, 1024, 768);
    
        } catch (Exception e) {
            
            return -1;
        }
        return 0;
    }
  
    
  private void initComponents()
  {
    getContentPane().setLayout( new FlowLayout() );
    setTitle( "DOSE Conceptual Spectrum Viewer");
    setForeground( Color.lightGray);
    // componentHidden is routed to formComponentHidden, which does nothing.
    addComponentListener( new ComponentAdapter()
    {
      public void componentHidden(ComponentEvent evt)
      {
        formComponentHidden( evt);
      }
    }
    );
    addWindowListener( new WindowAdapter()
    {
      public void windowClosing(WindowEvent evt)
      {
        exitForm( evt);
      }
    }
    );
    pack();
  }

  void formComponentHidden(ComponentEvent evt)
  {
  }

  /** Exit the Application */
  void exitForm(WindowEvent evt)
  {
    System.exit( 0);
  }
  /**
  * Main method
  *@param args the command line arguments
  */
  public static void main(String args[])
  {
    // Runs the call order with empty arrays, which opens an empty chart.
    TopicViewer graph = new TopicViewer();
    graph.setNames(new String[0]);
    graph.setData(new Double[0]);
    graph.createChart();
    graph.show();
  }
}
