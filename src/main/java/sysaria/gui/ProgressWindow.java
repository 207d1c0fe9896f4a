/*
 * Shows a small fixed-size frame with a wait message and handles its own events through the old
 * handleEvent model. action consumes every action, and closing the window disposes it and ends the
 * whole program with System.exit(0). Iconify hides the frame, deiconify shows it again, and expose
 * only prints a line to standard output.
 */
package sysaria.gui;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;

public class ProgressWindow 
extends Frame 
{

//Constructor
  public ProgressWindow(String title) 
  {
    super(title);
    setLayout(new BorderLayout());
    add("Center", new Label("Processing...please wait "));
    setLocation(300,250); 
    setSize(200,100);
  }
  
//Consume all actions
  public boolean action (Event evt, Object what) 
  {
    return true;
  }
  
  public boolean handleEvent(Event evt) 
  { 
    //Event id for close
    if (evt.id == Event.WINDOW_DESTROY) 
    {
      dispose();
      System.exit(0);
      return true;
    }  
    //Event id for expose
    if (evt.id == Event.WINDOW_EXPOSE) 
    {
      System.out.println("E mo'");
      return true;
    }
    //Event id for deiconify
    if (evt.id == Event.WINDOW_DEICONIFY) 
    {
      show();
      return true;
    }
    //Event id for iconify
    if (evt.id == Event.WINDOW_ICONIFY) 
    {
      hide();
      return true;
    }
    return super.handleEvent(evt);
  }      
  
  public void hide() 
  {
    super.hide(); 
  }
  
  public void show() 
  {
    repaint();
    super.show();
  }
}
