/*
 * Category chooser of the document insertion form, filled once from the controller's category list
 * when the panel is built.
 */
package sysaria.gui;

import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.Vector;

class PannelloCategoria extends Panel {
        Choice cat=new Choice();
        private InserimentoDocumentoTT myController;
        private Label categoria = new Label( "Category:");

        PannelloCategoria(InserimentoDocumentoTT myController) {
         this.myController=myController;
                setLayout(new FlowLayout());
                setBackground(Color.lightGray);
                categoria.setBackground(Color.lightGray);
                add(categoria);
                Vector categories = myController.getCategories();
                int i;
                for(i = 0;i< categories.size();i++)
                 cat.add((String)categories.elementAt(i));
                add(cat);
                // After the loop, i equals the number of categories, so the controller's categoria
                // flag is true only when at least one category exists.
                myController.categoria = (i>0);
        }

      /**
       * Returns the Choice's current item; AWT selects the first added category by default.
       */
      String getCategory() {
   return cat.getSelectedItem();
        }
}
