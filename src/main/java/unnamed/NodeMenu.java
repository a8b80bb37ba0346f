/*
 * Shows a popup menu of node actions, builds the dialogs those actions open, and passes every
 * choice back to DetailActivity. The constructor inflates the menu layout into a PopupWindow and
 * wires each panel. Each panel first dismisses the popup, then does one of four things: records
 * cut state in activity.action, pastes, deletes, or asks activity.showCustomDialog for a dialog
 * id. createDialog turns such an id into a dialog whose list tap or OK button calls one activity
 * setter. refreshHeader sets the menu title from the focused node and shows or hides the paste row
 * according to the pending action.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lantarel.mindmap.DetailActivity;
import com.lantarel.mindmap.model.Action;
import com.lantarel.mindmap.model.Item;
import com.science.mindmap.free.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class NodeMenu {
	private DetailActivity activity;
    
    /**
     * newNodeText, editNodeText and noteText are each replaced when createDialog builds their
     * dialog, and that dialog's OK listener reads the text back from the field.
     */
    public EditText newNodeText;
    public EditText editNodeText;
    public EditText noteText;
    /**
     * Names of the array resources that define map styles. A row position in the styles dialog is
     * an index into this array.
     */
    private String[] styleNames;
    public PopupWindow popupWindow;
    public LinearLayout menuView;
    public NodeMenu(final DetailActivity activity, ZoomState zoomState) {
    	this.activity =  activity;
    	this.styleNames = this.activity.getResources().getStringArray(R.array.mindmap_styles);
    	
        menuView= (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.dialog_menu, null);
        popupWindow= new PopupWindow(this.activity);
        // With no background drawable the popup shows only the menu layout. Outside touches close
        // it and both sizes wrap the content.
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setContentView(menuView); 
        popupWindow.setOutsideTouchable(true);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT); 
        
        // Nodes
        menuView.findViewById(R.id.panelCopy).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	popupWindow.dismiss();
		    	// The copy panel records no action here. When maxFreeMaps differs from
		    	// Integer.MAX_VALUE it opens the buy dialog; otherwise the click only closes the
		    	// popup.
		    	if(MindMapHelper.maxFreeMaps != Integer.MAX_VALUE) MindMapHelper.showBuyDialog(activity);
		    }
		});
        menuView.findViewById(R.id.panelCut).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	popupWindow.dismiss();
		    	
    			// Cut refuses the root node and otherwise only records the node id, source and old
    			// parent in activity.action with type cut. Nothing is moved here; the paste
    			// handlers receive that recorded state.
    			if(activity.getFocus() == activity.getRoot()){
    				Toast.makeText(activity, "Can't cut root node.", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			activity.action.setId(activity.getFocus().getNodeId());
    			activity.action.setType(Action.DEFINE.cut);
    			activity.action.setSource(activity.getFocus());
    			activity.action.setOldParent(activity.getFocus().getParentNode());
		    }
		});
        menuView.findViewById(R.id.panelPaste).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	popupWindow.dismiss();
		    	
	    		// Paste dispatches on the recorded action type. If the type is neither cut nor
	    		// copy, the click only closes the popup.
	    		if(activity.action.getType() == Action.DEFINE.cut) activity.pasteCut();
		    	
		    	if(activity.action.getType() == Action.DEFINE.copy) activity.pasteCopy();
		    }
		});
        menuView.findViewById(R.id.panelNew).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	popupWindow.dismiss();
		    	activity.fromUI = false;
		        // 8 is the id createDialog uses for the New Node dialog. fromUI is set to false
		        // each time this panel opens it.
		        activity.showCustomDialog(8);
		    }
		});
        
        menuView.findViewById(R.id.panelNote).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	popupWindow.dismiss();
		        // Each panel here passes the id of the matching createDialog case: 11 for the
		        // note, 1 for text, 3 for background color, 4 for border color, 5 for icon and 2
		        // for shape.
		        activity.showCustomDialog(11);
		    }
		});
        // text
        menuView.findViewById(R.id.panelText).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	popupWindow.dismiss();
		        activity.showCustomDialog(1);
		    }
		});
        // background
        menuView.findViewById(R.id.panelBackground).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	popupWindow.dismiss();
		        activity.showCustomDialog(3);
		    }
		});
        // border
        menuView.findViewById(R.id.panelBorder).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	popupWindow.dismiss();
		    	
		        activity.showCustomDialog(4);
		    }
		});
        // icon
        menuView.findViewById(R.id.panelIcon).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	popupWindow.dismiss();
		    	
		        activity.showCustomDialog(5);
		    }
		});
        // shape
        menuView.findViewById(R.id.panelShape).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	popupWindow.dismiss();
		    	
		        activity.showCustomDialog(2);
		    }
		});
        // remove
        menuView.findViewById(R.id.panelDelete).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	popupWindow.dismiss();
		    	
		    	// Deletion is left to the activity, which works on its own focused node.
		    	activity.panelDeleteNode();
		    }
		});
	}
	/**
	 * Loads the array resource whose name is styleNames[position] from this app's package, so
	 * every style name must match an array resource. The activity receives fill before border,
	 * although the array keeps border in slot 1 and fill in slot 2.
	 */
	private void applyStyle(int position){
		Resources res = this.activity.getResources();
		TypedArray style = res.obtainTypedArray(res.getIdentifier(styleNames[position], "array", this.activity.getPackageName()));
		
		// Array slots are 0 for shape (default 1), 1 for border color, 2 for fill color and 3 for
		// surface color. Any slot missing from the style array falls back to the default shown.
		int shape = style.getInt(0, 1);
		int borderColor = style.getInt(1, Color.parseColor(this.activity.getString(R.string.color_default_border)));
		int fillColor = style.getInt(2, Color.parseColor(this.activity.getString(R.string.color_default_background)));
		int surfaceColor= style.getInt(3, Color.parseColor(this.activity.getString(R.string.color_default_surface)));
		
		// TypedArray objects are pooled and must be recycled once read; the values are already
		// copied into locals by this point.
		style.recycle();
		
		this.activity.setStyle(shape, fillColor, borderColor, surfaceColor);
	}
	
	// Builds the dialog for the given dialog id, or null for an unknown id
    public Dialog createDialog(int id){
    	Dialog dialog = null;
        AlertDialog.Builder builder;
        AlertDialog alertDialog= null;
        // Later cases reuse builder, inflater, layout, listView, menuAdapter and okClickListener
        // declared in earlier cases. They share the switch scope, and each case assigns them
        // before use.
        switch(id){

        	// new node
        	case 8:
	        	builder = new AlertDialog.Builder(this.activity);
                builder.setTitle("New Node");
	            builder.setIcon(R.drawable.ic_launcher);
	            
	            LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            View layout = inflater.inflate(R.layout.dialog_text, null,false);
	            this.newNodeText = (EditText)layout.findViewById( R.id.editText );
	            newNodeText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	            // Multi-line input keeps Enter as a line break. CircleNode splits node text on
	            // "\n" into separate drawn lines.
	            newNodeText.setSingleLine(false);
	            newNodeText.setHint("Please input name of node");
	            builder.setView(layout);
	            builder.setNegativeButton(this.activity.getString(R.string.dialog_cancel), null);
	            DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	String text = newNodeText.getText().toString();
		            	
		            	// When the root node is not visible, the entered text goes to setNodeText
		            	// instead of being added as a child through addNode.
		            	if(!activity.getRoot().isVisible()) activity.setNodeText(text);
		            	else activity.addNode(text);
		            }
	            };
	            builder.setPositiveButton(this.activity.getString(R.string.dialog_ok), okClickListener);
	            alertDialog = builder.create();
	            // Opens the soft keyboard as soon as the dialog appears, so the user can type
	            // straight away.
	            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	            dialog = alertDialog;
	            break;
	            
        	// modify node text
       	case 1: 
        		builder = new AlertDialog.Builder(this.activity);
        		builder.setTitle("Modify Node");
        		builder.setIcon(R.drawable.ic_launcher);
	            
	            inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            layout = inflater.inflate(R.layout.dialog_text, null,false);
	            this.editNodeText = (EditText)layout.findViewById( R.id.editText );
	            editNodeText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	            editNodeText.setSingleLine(false);
	            editNodeText.setHint("Please input name of node");
	            builder.setView(layout);
	            builder.setNegativeButton(this.activity.getString(R.string.dialog_cancel), null);
	            okClickListener = new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// Reads the field set when this dialog was built, so the text comes from
		            	// this dialog's own EditText.
		            	activity.setNodeText(editNodeText.getText().toString());
		            }
	            };
	            builder.setPositiveButton(this.activity.getString(R.string.dialog_ok), okClickListener);
	            alertDialog = builder.create();
	            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	            dialog = alertDialog;
	            break;
	            
        	// node shape
        	case 2:
        		builder = new AlertDialog.Builder(this.activity);
		        builder.setIcon(R.drawable.ic_launcher);
		        builder.setTitle("Shape of Node");
		        builder.setNegativeButton(this.activity.getString(R.string.dialog_cancel), null);
		        ListView listView = new ListView(this.activity);
		        listView.setCacheColorHint(Color.parseColor("#00000000"));
		        listView.setBackgroundColor(Color.WHITE);
		        
		        List<Item> shapeList = new ArrayList<Item>();
		        shapeList.add(new Item(R.drawable.ic_shape_noborder,"No Border"));
		        shapeList.add(new Item(R.drawable.ic_shape_rectang,"Rectangle"));
		        shapeList.add(new Item(R.drawable.ic_shape_round,"Rounded"));
		        shapeList.add(new Item(R.drawable.ic_shape_oval,"Oval"));
		        shapeList.add(new Item(R.drawable.ic_shape_circle,"Circle"));
		        // Row order is the shape code. The tapped position, 0 to 4 from No Border to
		        // Circle, goes straight to setNodeShape, so reordering the rows changes which
		        // shape is applied.
		        MenuAdapter menuAdapter = new MenuAdapter(this.activity, shapeList);
		        listView.setAdapter(menuAdapter);
		        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, 	long arg3){
		        	activity.setNodeShape(pos);
		        	}
		        });
		        builder.setView(listView);
		        alertDialog = builder.create();
		        dialog = alertDialog;
	            break;
	        // map styles
        	case 7:
        		builder = new AlertDialog.Builder(this.activity);
        		builder.setTitle("Styles for map");
        		builder.setIcon(R.drawable.ic_launcher);
                CharSequence[] items = new CharSequence[this.styleNames.length];
        		int len = this.styleNames.length;
        		for(int i = 0; i < len; i ++){
        			items[i] = this.styleNames[i];
        		}
        		
        		List<Item> styleList = new ArrayList<Item>();

        		for(int i = 0; i < len; i++){
        			// Each row's picture is the drawable named icon_ plus the style name, labeled
        			// Style 1 upward. Row i therefore matches styleNames[i], which applyStyle
        			// uses.
        			int icon = MindMapHelper.getResourceId("icon_"+this.styleNames[i], "drawable", this.activity);
        			styleList.add(new Item(icon, "Style "+ (i+1)));
        		}

        		ListView styleLV = new ListView(this.activity);
        		styleLV.setCacheColorHint(Color.parseColor("#00000000"));
        		styleLV.setBackgroundColor(Color.WHITE);
        		
        		styleLV.setAdapter(new MenuAdapter(this.activity, styleList, true));
        		
        		builder.setView(styleLV);
        		builder.setNegativeButton(this.activity.getString(R.string.dialog_cancel), null);
        		// The dialog is created before the item listener is attached, so the listener can
        		// dismiss it right after applying the chosen style.
        		final AlertDialog styleDialog = builder.create();
        		styleLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        			@Override
        			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
        				applyStyle(position);
        		        styleDialog.dismiss();
        			}
        		});
        		builder.setView(styleLV);
	            builder.setNegativeButton(this.activity.getString(R.string.dialog_cancel), null);
	            dialog = styleDialog;
	            break;
        	// line styles
        	case 9:
        		builder = new AlertDialog.Builder(this.activity);
        		builder.setTitle("Line Styles");
        		builder.setIcon(R.drawable.ic_launcher);

		        listView = new ListView(this.activity);
		        listView.setCacheColorHint(Color.parseColor("#00000000"));
		        listView.setBackgroundColor(Color.WHITE);
		        
		        List<Item> list = new ArrayList<Item>();
		        // Positions 0 to 4 of this list go unchanged to setLineStyle, so the row order
		        // defines the line style codes.
		        list.add(new Item(R.drawable.ic_preview_line_normal,"Line Normal"));
		        list.add(new Item(R.drawable.ic_preview_line_dash,"Line Dash"));
		        list.add(new Item(R.drawable.ic_preview_line_dot,"Line Dot"));
		        list.add(new Item(R.drawable.ic_preview_line_both,"Line Both"));
		        list.add(new Item(R.drawable.ic_preview_line_two,"Line Two"));
		        menuAdapter  = new MenuAdapter(this.activity, list);
		        listView.setAdapter(menuAdapter);
		     
		        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, 	long arg3){
		        	activity.setLineStyle(pos);
		        	}
		        });
		        builder.setView(listView);
		        builder.setNegativeButton(this.activity.getString(R.string.dialog_cancel), null);
		        dialog =  builder.create();
	            break;
	        // node icon
        	case 5:
	        	builder = new AlertDialog.Builder(this.activity);
	            builder.setIcon(R.drawable.ic_launcher);
		         builder.setTitle("Icon of Node");  
		         // The positive button has the cancel label and does nothing. The negative button
		         // removes the icon by calling setNodeIcon with ic_launcher and false.
		         builder.setPositiveButton(R.string.dialog_cancel, null);
		         builder.setNegativeButton(R.string.dialog_remove_icon, new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int which) {
			        	 activity.setNodeIcon("ic_launcher", false);
			         }
		        });
		        LayoutInflater insInflater = this.activity.getLayoutInflater();
		        View iconLayout = insInflater.inflate(R.layout.dialog_icon, null);
		        final GridView grid = (GridView) iconLayout.findViewById(R.id.dialogIcon);
		        final ArrayList<String> icons = new ArrayList<String>();
		        // Builds the names icon_1 through icon_180, so grid position p maps to icon_(p+1);
		        // for example, position 0 gives icon_1.
		        for(int i = 1; i < 181; i ++){
		        	icons.add("icon_"+i);
		        }        
		        IconListAdapter gridAdapter = new IconListAdapter(this.activity, icons);
		        grid.setAdapter(gridAdapter);
		        grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        	public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, 	long arg3){
		        		activity.setNodeIcon(icons.get(pos), true);
		        	}});
		        builder.setView(iconLayout);
		        dialog =  builder.create();
	            break;
	        // node background color
	    	case 3:
		    	// The color dialog opens on the default color from string resources, not on the
		    	// node's current color. Only onOk acts; cancelling changes nothing.
		    	dialog = new AmbilWarnaDialog(this.activity , Color.parseColor(this.activity.getString(R.string.color_default_background)), true,new AmbilWarnaDialog.OnAmbilWarnaListener()
			        {
		    			@Override
			            public void onCancel(AmbilWarnaDialog dialog) {
	
			            }
	
			            @Override
			            public void onOk(AmbilWarnaDialog dialog, int color) {
			            	activity.setNodeBackground(color);
	
			            }}).getDialog();
		    	break;
	    	// node border color
	    	case 4:
		    	// Same pattern as the background picker: it starts from the default border color
		    	// and passes the chosen color to setNodeBorder.
		    	dialog = new AmbilWarnaDialog(this.activity , Color.parseColor(this.activity.getString(R.string.color_default_border)), true,new AmbilWarnaDialog.OnAmbilWarnaListener()
			        {
		    			@Override
			            public void onCancel(AmbilWarnaDialog dialog) {
	
			            }
	
			            @Override
			            public void onOk(AmbilWarnaDialog dialog, int color) {
			            	activity.setNodeBorder(color);
	
			            }}).getDialog();
		        break;
		        
	    		// surface color
	   		case 6:
		   		// Surface color works the same way, starting from the default surface color
		   		// resource.
		   		dialog = new AmbilWarnaDialog(this.activity , Color.parseColor(this.activity.getString(R.string.color_default_surface)), true,new AmbilWarnaDialog.OnAmbilWarnaListener()
			        {
		   			@Override
			            public void onCancel(AmbilWarnaDialog dialog) {
	
			            }
	
			            @Override
			            public void onOk(AmbilWarnaDialog dialog, int color) {
			            	activity.setSurfaceColor(color, true);
	
			            }}).getDialog();
		        break;
		       
        	// text styles
        	case 10:
		    	builder = new AlertDialog.Builder(this.activity);
		        builder.setTitle("Text Styles");
		        builder.setIcon(R.drawable.ic_launcher);
		        
		        LayoutInflater fontinflater = this.activity.getLayoutInflater();
		        View fontLayout = fontinflater.inflate(R.layout.dialog_text_style, null);
		
		        int fontSize = 0;
		         
		        // Index 0 is a header, and sizes 20 to 50 follow at indices 1 to 31, so size s
		        // sits at index s-19; for example, 24 sits at 5. fontSize stays 0 when the current
		        // size is outside that range.
		        ArrayList<String> listfs = new ArrayList<String>();
		        listfs.add("--- Font Size ---");
		        for(int i = 20; i <= 50; i++){
		        	listfs.add(i+"");
		        	if(i == this.activity.commonResources.getFontSize()){ 
		        		fontSize = i;
		        	}
		        }
		        
		        final Spinner spinnerFontSize = (Spinner) fontLayout.findViewById(R.id.spfontsize);
		        final Spinner spinnerFonts=(Spinner)fontLayout.findViewById(R.id.spfonts);
		        FontListAdapter fontSizeAdapter=new FontListAdapter(this.activity, listfs);
		        spinnerFontSize.setAdapter(fontSizeAdapter);
		        spinnerFontSize.setSelection(fontSize-19);
		               
		        ArrayList<String> fontNames = new ArrayList<String>();
		        fontNames.add("--- Font Name ---");
		
		        // Index 0 is a header and index 1 is System Font, which stays selected unless an
		        // asset font name equals the current font name. The loop keeps the last match.
		        int currentFont = 1;
		        fontNames.add("System Font");
		        try {
		            String[] fontFiles = this.activity.getAssets().list(this.activity.getString(R.string.fonts_asset_path));
		            fontNames.addAll(Arrays.asList(fontFiles));
		            // select the font currently in use
		            for (int i = 0; i < fontNames.size(); i++)
		            	if (fontNames.get(i).equals(this.activity.commonResources.getFontName())) currentFont = i;
		            FontListAdapter fontNameAdapter = new FontListAdapter(this.activity, fontNames);
		            spinnerFonts.setAdapter(fontNameAdapter);
		            spinnerFonts.setSelection(currentFont);
		        }
		        catch (IOException ioe) {
		            ioe.printStackTrace();
		        }              
		        builder.setView(fontLayout);
		        
		        DialogInterface.OnClickListener okListener = 
		            new DialogInterface.OnClickListener() {
		
		            public void onClick(DialogInterface dialog, int which) {
		            	// Starts from the resource defaults. A header selection at position 0, or
		            	// any exception while reading a spinner, keeps the default, so OK always
		            	// reaches setTextStyle. Choosing System Font passes that literal label as
		            	// the font name.
		            	int newSize = Integer.parseInt(activity.getString(R.string.font_size_default));
		            	String newFontName = activity.getString(R.string.font_name_default);
		            	try {
		                    int selectedSize = spinnerFontSize.getSelectedItemPosition();
		                    if (selectedSize > 0) {
		                    	newSize = Integer.parseInt(spinnerFontSize.getSelectedItem().toString());
		                    }
		            	} 
		            	catch (Exception e) {
		            		
		            	}
		            	try {
		                    int selectedFont = spinnerFonts.getSelectedItemPosition();
		                    if (selectedFont > 0) {
		                    	newFontName = spinnerFonts.getSelectedItem().toString(); 
		                    }
		                }
		            	catch (Exception e) {
		                }
		                activity.setTextStyle(newSize, newFontName);
		            }
		         };
		        builder.setPositiveButton(this.activity.getString(R.string.dialog_ok), okListener);
		        builder.setNegativeButton(this.activity.getString(R.string.dialog_cancel), null);
		        dialog = builder.create();
	    	break;
    	
    	// new note
        	case 11:
	        	builder = new AlertDialog.Builder(this.activity);
                builder.setTitle("Note");
	            builder.setIcon(R.drawable.ic_launcher);
	            
	            LayoutInflater noteInflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            View noteLayout = noteInflater.inflate(R.layout.dialog_text, null,false);
	            this.noteText = (EditText)noteLayout.findViewById( R.id.editText );
	            noteText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	            noteText.setSingleLine(false);
	            noteText.setHint("Please input notes");
	            builder.setView(noteLayout);
	            builder.setNegativeButton(this.activity.getString(R.string.dialog_cancel), null);
	            DialogInterface.OnClickListener noteClickListener = new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// As with the text dialogs, the note text is read from the field this
		            	// dialog set when it was built.
		            	activity.setNodeNote(noteText.getText().toString());
		            }
	            };
	            builder.setPositiveButton(this.activity.getString(R.string.dialog_ok), noteClickListener);
	            alertDialog = builder.create();
	            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	            dialog = alertDialog;
	            break;
		}
        return dialog;
         
    }
    /**
     * The title shows the focused node's text on one line, with newlines replaced by spaces. The
     * paste row is shown only while the action's node id is not -1.
     */
    public void refreshHeader(){
		
		if (this.activity.action.getNodeId() == -1){
			menuView.findViewById(R.id.panelPasteParent).setVisibility(View.GONE);	
		}else{
			menuView.findViewById(R.id.panelPasteParent).setVisibility(View.VISIBLE);	
		}
		((TextView)menuView.findViewById(R.id.tvtitle)).setText(this.activity.getFocus().getText().replace("\n", " "));
	}
}
