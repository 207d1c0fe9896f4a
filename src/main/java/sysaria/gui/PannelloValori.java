/*
 * Shows a feature table as five side-by-side single-select lists (feature, frequency, HTML weight,
 * total weight, HTML context) that act as one row per index. Each setter appends to one list, so
 * rows line up only when the caller adds one value to every list per row, and clear empties all
 * five. Picking an entry in any list selects that index in the other four and then selects the
 * matching row in the external list given through setList, whose items carry the feature as their
 * second-to-last token. Losing focus in any list drops the selection in all five.
 */
package sysaria.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

class PannelloValori 
extends Panel 
implements ItemListener,
FocusListener
{
	/**
	 * Left package-visible, unlike the other lists; it has eight visible rows and single
	 * selection, like all five.
	 */
	List featuresList = new List(8,false);
  private Label l1 = new Label("Feature");
	private List freqList = new List(8,false);
  private Label l2 = new Label("Frequency");
	private List htmlwList = new List(8,false);
  private Label l3 = new Label("HTML weight");
	private List totwList = new List(8,false);
  private Label l4 = new Label("Tot weight");
	private List htmlcList = new List(8,false);
  private Label l5 = new Label("HTML context");
	/**
	 * External list searched by itemStateChanged; it must be set through setList before the user
	 * selects any entry, since that handler calls getItemCount on it.
	 */
	private List l = null;
	
	PannelloValori() {
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(gridbag);
		setBackground(Color.lightGray);
		l1.setBackground(Color.lightGray);
		buildConstraints(constraints,0,0,1,1,20,100,GridBagConstraints.NONE,GridBagConstraints.CENTER);
		gridbag.setConstraints(l1,constraints);
		add(l1);
		featuresList.setForeground(new Color(0));
		featuresList.setBackground(new Color(0xFFFFFF));
		featuresList.setFont(new Font("Courier",Font.PLAIN,12));
		featuresList.addItemListener(this);
		featuresList.addFocusListener(this);
		// HORIZONTAL fill stretches each list to its column width, while the header labels above
		// keep their natural size.
		buildConstraints(constraints,0,1,1,1,20,100,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
		gridbag.setConstraints(featuresList,constraints);
		add(featuresList);
		l2.setBackground(Color.lightGray);
		buildConstraints(constraints,1,0,1,1,20,100,GridBagConstraints.NONE,GridBagConstraints.CENTER);
		gridbag.setConstraints(l2,constraints);
		add(l2);
		freqList.setForeground(new Color(0));
		freqList.setBackground(new Color(0xFFFFFF));
		freqList.setFont(new Font("Courier",Font.PLAIN,12));
		freqList.addItemListener(this);
		freqList.addFocusListener(this);
		buildConstraints(constraints,1,1,1,1,20,100,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
		gridbag.setConstraints(freqList,constraints);
		add(freqList);
		l3.setBackground(Color.lightGray);
		buildConstraints(constraints,2,0,1,1,20,100,GridBagConstraints.NONE,GridBagConstraints.CENTER);
		gridbag.setConstraints(l3,constraints);
		add(l3);
		htmlwList.setForeground(new Color(0));
		htmlwList.setBackground(new Color(0xFFFFFF));
		htmlwList.setFont(new Font("Courier",Font.PLAIN,12));
		htmlwList.addItemListener(this);
		htmlwList.addFocusListener(this);
		buildConstraints(constraints,2,1,1,1,20,100,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
		gridbag.setConstraints(htmlwList,constraints);
		add(htmlwList);
		l4.setBackground(Color.lightGray);
		buildConstraints(constraints,3,0,1,1,20,100,GridBagConstraints.NONE,GridBagConstraints.CENTER);
		gridbag.setConstraints(l4,constraints);
		add(l4);
		totwList.setForeground(new Color(0));
		totwList.setBackground(new Color(0xFFFFFF));
		totwList.setFont(new Font("Courier",Font.PLAIN,12));
		totwList.addItemListener(this);
		totwList.addFocusListener(this);
		buildConstraints(constraints,3,1,1,1,20,100,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
		gridbag.setConstraints(totwList,constraints);
		add(totwList);
		l5.setBackground(Color.lightGray);
		buildConstraints(constraints,4,0,1,1,20,100,GridBagConstraints.NONE,GridBagConstraints.CENTER);
		gridbag.setConstraints(l5,constraints);
		add(l5);
		htmlcList.setForeground(new Color(0));
		htmlcList.setBackground(new Color(0xFFFFFF));
		htmlcList.setFont(new Font("Courier",Font.PLAIN,12));
		htmlcList.addItemListener(this);
		htmlcList.addFocusListener(this);
		buildConstraints(constraints,4,1,1,1,20,100,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
		gridbag.setConstraints(htmlcList,constraints);
		add(htmlcList);
	}

	public void setList(List l) {
		this.l = l;
	}
	
	private void buildConstraints(GridBagConstraints gbc, int gx, int gy, 
		int gw, int gh, int wx, int wy, int fill, int anchor) {
		gbc.gridx = gx;
		gbc.gridy = gy;
		gbc.gridwidth = gw;
		gbc.gridheight = gh;
		gbc.weightx = wx;
		gbc.weighty = wy;
		gbc.fill = fill;
		gbc.anchor = anchor;
	}

	/**
	 * Each setter appends at the end, so the nth call to each of the five setters forms row n.
	 */
	void setFeature(String fea) {
		featuresList.add(fea);
	}

	void setFrequency(String freq) {
		freqList.add(freq);
	}

	void setHtmlWeight(String w) {
		htmlwList.add(w);
  }

	void setTotWeight(String tw) {
		totwList.add(tw);
  }

	void setHtmlContext(String c) {
		htmlcList.add(c);
  }

	void clear() {
		htmlwList.removeAll();
		htmlcList.removeAll();
		totwList.removeAll();
		freqList.removeAll();
		featuresList.removeAll();
	}

	public void itemStateChanged(ItemEvent ie) {
		List source = (List)ie.getSource();
		if(source.equals(featuresList)) {
			int ind = featuresList.getSelectedIndex();
			htmlwList.select(ind);
			htmlcList.select(ind);
			totwList.select(ind);
			freqList.select(ind);
		} else if(source.equals(htmlwList)) {
			int ind = htmlwList.getSelectedIndex();
			featuresList.select(ind);
			htmlcList.select(ind);
			totwList.select(ind);
			freqList.select(ind);
		} else if(source.equals(htmlcList)) {
			int ind = htmlcList.getSelectedIndex();
			featuresList.select(ind);
			htmlwList.select(ind);
			totwList.select(ind);
			freqList.select(ind);
		} else if(source.equals(totwList)) {
			int ind = totwList.getSelectedIndex();
			featuresList.select(ind);
			htmlcList.select(ind);
			htmlwList.select(ind);
			freqList.select(ind);
		} else if(source.equals(freqList)) {
			int ind = freqList.getSelectedIndex();
			featuresList.select(ind);
			htmlcList.select(ind);
			totwList.select(ind);
			htmlwList.select(ind);
		}
		// Then searches l for the selected feature; the first item whose second-to-last token
		// matches it, ignoring case, is selected and ends the loop.
		int ni = l.getItemCount();
		int i = 0;
		boolean presente = false;
		while(i < ni & !presente) {
			String item = l.getItem(i);
			StringTokenizer st = new StringTokenizer(item);
			// For "a b word c" numToc is 4, so two tokens are skipped and word is compared. With
			// one token nothing is skipped and that token is compared, and an item with no tokens
			// makes nextToken throw NoSuchElementException.
			int numToc = st.countTokens();
			// skip to the second-to-last token, which holds the feature
			for(int j = 0; j < numToc-2; j++)
				st.nextToken();
			if (st.nextToken().equalsIgnoreCase(featuresList.getSelectedItem())) {
				presente = true;
				l.select(i);
			} else {
				// Each non-matching row clears the item l reports as selected, so a selection from
				// an earlier lookup does not remain when nothing matches.
				l.deselect(l.getSelectedIndex());
				i++;
			}
		}
	}
																																																				
	public void focusGained(FocusEvent fe) {
	}
																																																				
	/**
	 * Every list registers this listener, so any of the five losing focus clears the selection in
	 * all of them.
	 */
	public void focusLost(FocusEvent fe) {
		featuresList.deselect(featuresList.getSelectedIndex());
		freqList.deselect(freqList.getSelectedIndex());
		totwList.deselect(totwList.getSelectedIndex());
		htmlcList.deselect(htmlcList.getSelectedIndex());
		htmlwList.deselect(htmlwList.getSelectedIndex());
	}
	
	/**
	 * Selects the row whose feature equals it exactly, case included, unlike the case-insensitive
	 * match in itemStateChanged. Each non-matching row before the hit calls deselect, so if
	 * nothing matches, all five lists end with no selection; if featuresList is empty, the loop
	 * never runs and any earlier selection stays.
	 */
	public void select(String it) {
		int ni = featuresList.getItemCount();
		int i = 0;
		boolean presente = false;
		while(i < ni & !presente) {
			String item = featuresList.getItem(i);
			if(item.equals(it)) {
				presente = true;
				featuresList.select(i);
				htmlwList.select(i);
				htmlcList.select(i);
				totwList.select(i);
				freqList.select(i);
			} else {
				deselect();
				i++;
			}
		}
	}
	
	/**
	 * Clears each list by its own selected index, which covers the whole selection because every
	 * list is single-select.
	 */
	private void deselect() {
		featuresList.deselect(featuresList.getSelectedIndex());
		htmlwList.deselect(htmlwList.getSelectedIndex());
		htmlcList.deselect(htmlcList.getSelectedIndex());
		totwList.deselect(totwList.getSelectedIndex());
		freqList.deselect(freqList.getSelectedIndex());		
	}
}
