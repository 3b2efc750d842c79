/*
 * Shows a creature's energy resistance as a one-line label and, when editable, opens a table
 * editor in a popup when the label is clicked. The constructor deep-copies the template's
 * resistance object through serialization, and all popup edits change that copy. commit then sets
 * the copy on the target template. The click handler picks one of two popups from the "useUIAlt"
 * preference: EditGump has a numeric Resist column and BooleanEditGump a Boolean one. Each popup
 * wraps every energy type from fetchER in a row object that buffers edits until the popup commits,
 * and then the label is refreshed.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureElementalResistance;
import com.calsatro.d20.common.creature.ResistanceModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.logging.LoggingManager;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

public final class Content_ElementalResistance extends AbstractCreatureContent
{
	private static final long serialVersionUID = 123694461315486776L;

	/**
	 * Used for reading preferences and as the owner passed to each popup's showWindow.
	 */
	private final AbstractApp _app;
	private final JLabel _labelDescription;

	/**
	 * Serialized copy of the template's resistance object. Edits land here, and the template only
	 * sees them when commit runs.
	 */
	private final CreatureElementalResistance _model;

	public Content_ElementalResistance( AbstractApp app, AbstractCreatureInPlay template, boolean editable )
	{
		super( template, editable );

		_app = app;

		_labelDescription = D20LF.L.labelCommon_Left( "" );
		_labelDescription.setBorder( D20LF.Brdr.outlineAlpha() );

		// Only editable views get the hand cursor and the click adapter; a read-only label does
		// nothing when clicked.
		if( editable )
		{
			_labelDescription.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
			new ButtonMimicAdapter( _labelDescription, new MouseClickAction() );
		}

		_model = (CreatureElementalResistance) ObjectLibrary.deepCloneUsingSerialization( template.getTemplate().getER() );

		setLayout( new BorderLayout() );
		setBorder( BorderFactory.createEmptyBorder( 4, 4, 8, 4 ) );

		JPanel panel = D20PanelFactory.labeledLeftColorBox_WhiteBackground( _labelDescription, "ER", null,null,LAF.Colors.TABLE_HEADER_TEXT, LAF.Colors.TABLE_HEADER_BG);
		// Finds the label inside the panel and sizes it to match a shaded "DR" box. If that lookup
		// fails, it is only logged and the panel is still added.
		try{
			JLabel label = (JLabel) PanelFactory.fetchFromWithin( panel, JLabel.class );
			PanelFactory.matchWidth( label, D20LF.L.shadedBox( "DR" ,Color.WHITE, Color.BLACK) );
		}catch( Exception e ){
			LoggingManager.severe( Content_ElementalResistance.class, "Failed to match size" );
		}
		add( panel, "Center" );

		refresh();
	}

	public JLabel accessLabel()
	{
		return _labelDescription;
	}

	private class MouseClickAction implements ActionListener
	{
		public void actionPerformed( ActionEvent ae )
		{
			// The preference is read on every click, so changing it affects the next popup opened.
			if(_app.accessPreferences().accessBoolean( "useUIAlt" )){
				new BooleanEditGump().showWindow( _app, _labelDescription );
			}else{
				new EditGump().showWindow( _app, _labelDescription );
			}
		}
	}

	public void refresh()
	{
		// A null copy is shown as " none". The leading space pads the text inside the outlined
		// border.
		if( _model != null )
		{
			_labelDescription.setText( " " + _model.formatER() );
		}
		else
		{
			_labelDescription.setText( " none" );
		}

		// The tooltip repeats the label text, so it follows every refresh.
		_labelDescription.setToolTipText( "Energy Resistance " + _labelDescription.getText() );
		PanelFactory.fixWidth( _labelDescription, 10 );
	}

	/**
	 * Hands the edited copy to the given creature's template.
	 */
	public void commit( AbstractCreatureInPlay model )
	{
		model.getTemplate().setER( _model );
	}

	/**
	 * Numeric editor. It builds one row per energy type of the rules, on the copied model, and sorts
	 * the rows by Type at first.
	 */
	private class EditGump extends D20PopupGump
	{
		/**
		 * Rebuilt on each buildContent call. commit walks this list, so it depends on buildContent
		 * having run first.
		 */
		private List<ResistanceMVC> _mvcs;

		protected JComponent buildContent()
		{
			_mvcs = new ArrayList<ResistanceMVC>();

			for( String quality : CreatureElementalResistance.fetchER() )
				_mvcs.add( new ResistanceMVC( quality, _model.accessResistance( quality ) ) );

			JComponent area = PanelFactory.newClearPanel( new BorderLayout() );
			area.setPreferredSize( new Dimension( 350, 235 ) );

			JLabel nameLbl = new JLabel( "Energy Resistance / Immunity / Vulnerability" );
			nameLbl.setFont( D20LF.F.common( 16 ) );
			D20LF.F.goBold( nameLbl );
			nameLbl.setForeground( Color.BLACK );
			nameLbl.setBorder( BorderFactory.createEmptyBorder( 5, 0, 10, 0 ) );

			MultiSortTable table = new MultiSortTable(new ERTableModel( _mvcs ));
			JScrollPane pane = LAF.Area.sPane(table);


			table.setSortingStatus(0, 1);

			LAF.Table.mold( table );

			// Type gets a minimum width, while the three value columns only get preferred widths,
			// so they share the remaining space.
			table.getColumnModel().getColumn( 0 ).setMinWidth( 75 );
			table.getColumnModel().getColumn( 1 ).setPreferredWidth( 18 );
			table.getColumnModel().getColumn( 2 ).setPreferredWidth( 24 );
			table.getColumnModel().getColumn( 3 ).setPreferredWidth( 30 );

			area.add( nameLbl, BorderLayout.NORTH );
			area.add( pane, BorderLayout.CENTER );


			return area;
		}

		/**
		 * Writes each buffered row into the copied model and refreshes the label; the creature
		 * template is unchanged until the outer commit.
		 */
		protected void commit() throws UserVisibleException
		{
			for( ResistanceMVC mvc : _mvcs )
				mvc.commit();

			Content_ElementalResistance.this.refresh();
		}

		/**
		 * Shares the gump's row list by reference, so rows edited through the table are the ones
		 * that commit writes out.
		 */
		private class ERTableModel extends AbstractTableModel
		{
			private final List<ResistanceMVC> _mvcs;

			public ERTableModel( List<ResistanceMVC> mvcs )
			{
				_mvcs = mvcs;
			}

			private final String[] HEADERS = new String[]
					{
							"Type", "Resist", "Immunity", "Vulnerability"
					};

			public int getColumnCount()
			{
				return HEADERS.length;
			}

			public int getRowCount()
			{
				return _mvcs.size();
			}

			public String getColumnName( int col )
			{
				return HEADERS[ col ];
			}

			public Object getValueAt( int row, int col )
			{
				ResistanceMVC mvc = _mvcs.get( row );

				switch( col )
				{
					case 0:
						return mvc.getName();
					case 1:
						// The int is turned into text (for example 10 becomes "10"), so
						// getColumnClass reports String and edits come back as Strings for
						// setResistance.
						return String.valueOf( mvc.getResistance() );
					case 2:
						return mvc.getImmunity();
					case 3:
						return mvc.getVulnerable();
				}

				// Reached only for a column index past the four headers.
				return "NA";
			}

			public boolean isCellEditable( int row, int col )
			{
				// Type is fixed; only the three value columns can be edited.
				if( col > 0 )
					return true;
				else
					return false;
			}

			/**
			 * The column class comes from the first row's values, Object for no rows. Here Resist
			 * is a String, so it is edited as text, while Immunity and Vulnerability are Booleans
			 * shown as check boxes.
			 */
			@Override
			public Class getColumnClass( int col )
			{
				return 0 == getRowCount() ? Object.class : getValueAt( 0, col ).getClass();
			}

			/**
			 * Edits to columns 1 to 3 change the row only. The default branch just fires an update
			 * for the cell and changes nothing.
			 */
			public void setValueAt( Object value, int row, int col )
			{
				ResistanceMVC mvc = _mvcs.get( row );

				switch( col )
				{
					case 1:
						mvc.setResistance( (String) value );
						break;
					case 2:
						mvc.setImmune( (Boolean) value );
						break;
					case 3:
						mvc.setVulnerable( (Boolean) value );
						break;
					default:
						fireTableCellUpdated( row, col );
						return;
				}
			}
		}


		/**
		 * Buffers one energy type's resistance, immunity and vulnerability, copied from its
		 * ResistanceModel when built and written back only by commit.
		 */
		private class ResistanceMVC extends D20AbstractMVC
		{
			private final ResistanceModel _model;
			private int _resist;
			private boolean _immune, _vulnerable;
			private final String _name;

			private ResistanceMVC( String name, ResistanceModel model )
			{
				_name = name;
				_model = model;

				_resist = model.getResistance();
				_immune = model.isImmunity();
				_vulnerable = model.isVulnerability();
			}

			public String getName()
			{
				return _name;
			}

			public int getResistance()
			{
				return _resist;
			}

			public boolean getImmunity()
			{
				return _immune;
			}

			public boolean getVulnerable()
			{
				return _vulnerable;
			}

			/**
			 * Text that cannot be parsed logs a warning and becomes 0. A positive value clears
			 * immunity and vulnerability: "5" gives 5 with both false, while "0" or "-3" leaves
			 * both flags as they were.
			 */
			public void setResistance( String text )
			{
				try
				{
					_resist = Integer.parseInt( text );
				}
				catch( NumberFormatException e )
				{
					LoggingManager.warn( this.getClass(), "Error trying to convert resistance " + text + " to a number!" );
					_resist = 0;
				}

				if( _resist > 0 )
				{
					_immune = false;
					_vulnerable = false;
				}
			}

			public void setImmune( boolean immune )
			{
				_immune = immune;
			}

			public void setVulnerable( boolean vuln )
			{
				_vulnerable = vuln;
			}

			@SuppressWarnings("unused")
			private boolean isRelevant()
			{
				if( !_model.isImmunity() && !_model.isVulnerability() )
					return _model.getResistance() > 0;

				return true;
			}

			/**
			 * All three values are written back, changed or not.
			 */
			private void commit()
			{
				_model.setResistance( _resist );
				_model.setImmunity( _immune );
				_model.setVulnerability( _vulnerable );
			}

			/**
			 * The row is used only as table data, so its own content is an empty panel.
			 */
			@Override
			protected JComponent buildContent_Initial()
			{
				return PanelFactory.newClearPanel();
			}
		}
	}

	/**
	 * Same layout as EditGump, but the Resist column is a Boolean flag, not a number.
	 */
	private class BooleanEditGump extends D20PopupGump
	{
		private List<ResistanceMVC> _mvcs;

		protected JComponent buildContent()
		{
			_mvcs = new ArrayList<ResistanceMVC>();

			for( String quality : CreatureElementalResistance.fetchER() )
				_mvcs.add( new ResistanceMVC( quality, _model.accessResistance( quality ) ) );

			JComponent area = PanelFactory.newClearPanel( new BorderLayout() );
			area.setPreferredSize( new Dimension( 350, 235 ) );

			JLabel nameLbl = new JLabel( "Energy Resistance / Immunity / Vulnerability" );
			nameLbl.setFont( D20LF.F.common( 16 ) );
			D20LF.F.goBold( nameLbl );
			nameLbl.setForeground( Color.BLACK );
			nameLbl.setBorder( BorderFactory.createEmptyBorder( 5, 0, 10, 0 ) );

			MultiSortTable table = new MultiSortTable(new ERTableModel( _mvcs ));
			JScrollPane pane = LAF.Area.sPane(table);


			table.setSortingStatus(0, 1);

			LAF.Table.mold( table );

			table.getColumnModel().getColumn( 0 ).setMinWidth( 75 );
			table.getColumnModel().getColumn( 1 ).setPreferredWidth( 18 );
			table.getColumnModel().getColumn( 2 ).setPreferredWidth( 24 );
			table.getColumnModel().getColumn( 3 ).setPreferredWidth( 30 );

			area.add( nameLbl, BorderLayout.NORTH );
			area.add( pane, BorderLayout.CENTER );


			return area;
		}

		protected void commit() throws UserVisibleException
		{
			for( ResistanceMVC mvc : _mvcs )
				mvc.commit();

			Content_ElementalResistance.this.refresh();
		}

		private class ERTableModel extends AbstractTableModel
		{
			private final List<ResistanceMVC> _mvcs;

			public ERTableModel( List<ResistanceMVC> mvcs )
			{
				_mvcs = mvcs;
			}

			private final String[] HEADERS = new String[]
					{
							"Type", "Resist", "Immunity", "Vulnerability"
					};

			public int getColumnCount()
			{
				return HEADERS.length;
			}

			public int getRowCount()
			{
				return _mvcs.size();
			}

			public String getColumnName( int col )
			{
				return HEADERS[ col ];
			}

			public Object getValueAt( int row, int col )
			{
				ResistanceMVC mvc = _mvcs.get( row );

				switch( col )
				{
					case 0:
						return mvc.getName();
					case 1:
						// The boolean is returned boxed, so getColumnClass reports Boolean for
						// Resist as it does for the other two flag columns.
						return mvc.getResist();
					case 2:
						return mvc.getImmunity();
					case 3:
						return mvc.getVulnerable();
				}

				return "NA";
			}

			public boolean isCellEditable( int row, int col )
			{
				if( col > 0 )
					return true;
				else
					return false;
			}

			@Override
			public Class getColumnClass( int col )
			{
				return 0 == getRowCount() ? Object.class : getValueAt( 0, col ).getClass();
			}

			public void setValueAt( Object value, int row, int col )
			{
				ResistanceMVC mvc = _mvcs.get( row );

				switch( col )
				{
					case 1:
						// This cast holds because the Resist column's class is Boolean here.
						mvc.setResist( (Boolean) value );
						break;
					case 2:
						mvc.setImmune( (Boolean) value );
						break;
					case 3:
						mvc.setVulnerable( (Boolean) value );
						break;
					default:
						fireTableCellUpdated( row, col );
						return;
				}
			}
		}


		private class ResistanceMVC extends D20AbstractMVC
		{
			private final ResistanceModel _model;
			/**
			 * The table edits only the _resist flag. _resistance is read from the model and
			 * written back on commit without passing through the table.
			 */
			private boolean _resist;
			private int _resistance;
			private boolean _immune, _vulnerable;
			private final String _name;

			private ResistanceMVC( String name, ResistanceModel model )
			{
				_name = name;
				_model = model;

				_resist = model.isResist();
				_resistance = model.getResistance();
				_immune = model.isImmunity();
				_vulnerable = model.isVulnerability();
			}

			public String getName()
			{
				return _name;
			}

			public int getResistance()
			{
				return _resistance;
			}

			public boolean getResist()
			{
				return _resist;
			}

			public boolean getImmunity()
			{
				return _immune;
			}

			public boolean getVulnerable()
			{
				return _vulnerable;
			}

			/**
			 * Unparseable text logs a warning and becomes 0. A positive value turns the resist
			 * flag on but, unlike EditGump, leaves immunity and vulnerability alone: "7" gives 7
			 * with the flag true, while "x" gives 0 and leaves the flag as it was.
			 */
			public void setResistance( String text )
			{
				try
				{
					_resistance = Integer.parseInt( text );
				}
				catch( NumberFormatException e )
				{
					LoggingManager.warn( this.getClass(), "Error trying to convert resistance " + text + " to a number!" );
					_resistance = 0;
				}

				if( _resistance > 0 )
				{
					_resist = true;
				}
			}

			public void setResist( boolean resist )
			{
				_resist = resist;
			}

			public void setImmune( boolean immune )
			{
				_immune = immune;
			}

			public void setVulnerable( boolean vuln )
			{
				_vulnerable = vuln;
			}

			@SuppressWarnings("unused")
			private boolean isRelevant()
			{
				if( !_model.isImmunity() && !_model.isVulnerability() )
					return _model.getResistance() > 0 || _model.isResist();

				return true;
			}

			/**
			 * Writes the flag, the number and both other flags back to the copied model.
			 */
			private void commit()
			{
				_model.setResist( _resist );
				_model.setResistance( _resistance );
				_model.setImmunity( _immune );
				_model.setVulnerability( _vulnerable );
			}

			@Override
			protected JComponent buildContent_Initial()
			{
				return PanelFactory.newClearPanel();
			}
		}
	}
}
