/*
 * Alias field of the document insertion form: each text change records in the
 * InserimentoDocumentoTT controller whether an alias is present and may call its memorizza.
 */
package sysaria.gui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

class PannelloAlias extends Panel implements TextListener {
        private TextField tf = new TextField(30);
        private InserimentoDocumentoTT myController;
        private Label alias = new Label("Alias:");

        PannelloAlias(InserimentoDocumentoTT myController) {
         this.myController=myController;
                setLayout(new FlowLayout());
                setBackground(Color.lightGray);
                alias.setBackground(Color.lightGray);
                add(alias);
                tf.addTextListener(this);
                add(tf);
        }

        /**
         * A non-empty alias calls memorizza(true) only when a source (internet or file) and a
         * category are also set, and otherwise calls nothing; an empty alias always calls
         * memorizza(false).
         */
        public void textValueChanged(TextEvent te) {
          myController.alias=false;

          if(!tf.getText().equals("")) {
           myController.alias=true;
           if((myController.internet || myController.file) & myController.categoria)
                myController.memorizza(true);
          }
          else
            myController.memorizza(false);
        }

        String getAlias() {
                return tf.getText();
        }

        void setAlias(String alias) {
                tf.setText(alias);
        }
}
