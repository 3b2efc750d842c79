/*
 * A modal JavaFX form that either creates a map marker at a given point or edits an existing one.
 * Its controls are filled from the marker and set a dirty flag when the user types or picks. OK
 * runs produceMarker, which writes the form back into the same marker object and commits the owner
 * and tether choices. It then sends the result to the app on the Swing thread and closes the
 * modal. Cancel asks for confirmation only when the form is dirty. The description editor and the
 * OK/Cancel form take turns in the centre of the root pane through pokeContent and revertContent.
 */
package com.calsatro.d20.common.console;

import com.ralvavia.common.hyperlink.HyperlinkTableWrap;
import com.ralvavia.jfx.node.D20SimpleNodeWrap;
import com.mesamundi.jfx.JFXColor;
import com.mesamundi.jfx.node.RevertableContent;
import com.mesamundi.jfx.thread.JFXThread;
import com.mesamundi.jfx.thread.JFXThreadOnly;
import com.mesamundi.jfx.window.FXOkCancelPanel;
import com.mesamundi.jfx.window.JFXDialog;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureLabel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.jfx.MobTargetWrap;
import com.calsatro.d20.common.lf.res.CategoryEntityChooserView;
import com.calsatro.d20.common.lf.res.CategoryEntityChooser_PC;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.MobFilter;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.lf.SwingSafe;
import com.calsatro.res.server.RESEntity;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.logging.LoggingManager;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.web.HTMLEditor;

import javax.swing.JComponent;

import org.jsoup.Jsoup;

final class MapMarkerEditorModal extends D20SimpleNodeWrap implements RevertableContent {
	
	/**
	 * Default color for newly created markers
	 */
	private static Color _colorMemory = Color.RED;
	
	/**
	 * Holds the result of applyFilterGlobally, because the lambda run on the JavaFX thread cannot
	 * assign a local of the caller; the method returns this field once the wait ends.
	 */
	private static Optional<GenericMapObject> out = Optional.empty();
	
	private final Console_MapMarker_Abstract<?> _parent;
	private final MapMarker _marker;
	
	/**
	 * When non-null, it becomes the type of a newly built marker and makes the Type field
	 * read-only, because buildNode passes null != fixedType to buildContent.
	 */
	private final String fixedType;
	
	private CreatureLabel.CreatureLabelViewFX _labelTop;
	private CreatureLabel.CreatureLabelViewFX _labelBottom;

	/**
	 * Set by key, combo, link and icon-chooser handlers; cancelLogic closes without asking while
	 * this is still false.
	 */
	private boolean _isDirty = false;
	
	private BorderPane _root;
	private TextField _textName, _textType;
	private TextBox _labelDescription;
	private ColorPicker colorPicker;
	private CheckBox _checkSize;
	private TextField _textWidth, _textHeight, _textRotation;
	private ComboBox _comboSize, _comboStyle;
	private ComboBox<LayerWrapper> _comboLayer;
	private ComboBox _comboVisible;
	private boolean _isCreate;
	private FXOkCancelPanel okCancelPanel;
	private MarkerOwnerWrap _ownerWrap;
	private MarkerTetherWrap _tetherWrap;
	private HyperlinkTableWrap _hyperlinkTable;
	private ImageView imageView;
	
	private final ImageProvider _imgProvider;
	/**
	 * The icon chosen in the image view, kept apart from the marker until produceMarker copies it
	 * in, so a pick does not reach the marker unless OK succeeds.
	 */
	private short imageId;
	private boolean imageChooserOpened;

	private Node _node;
	
	/**
	 * @param at must be <code>null</code> to perform update
	 */
	MapMarkerEditorModal(Console_MapMarker_Abstract<?> parent, MapMarker marker, String fixedType, Point2D.Float at) {
		
		// Exactly one of marker and at must be null: a null marker with a point means create, a
		// marker with a null point means edit. Both null gives true ^ true = false, which throws;
		// both non-null gives false ^ false, which also throws.
		if (!(null == marker ^ null == at))
			throw new IllegalStateException("for marker and at one of them must be non null only");
		
		if (null == marker) {
			_isCreate = true;
			
			// A new marker starts with the fixed type, the remembered colour and a placeholder
			// description, placed at the clicked point.
			_marker = buildNewMarker(fixedType);
			_marker.setX(at.x);
			_marker.setY(at.y);
		} else {
			_isCreate = false;
			
			_marker = marker;
		}
		
		_parent = parent;
		
		// Resolved once here, so the image view and the owner and tether wraps all use the same
		// provider.
		_imgProvider = accessApp().accessImageProvider();
		
		this.fixedType = fixedType;

		// The widget tree must be built on the JavaFX thread; getNode returns whatever this call
		// stored.
		JFXThread.runSafe(()->{
			_node = peekNode();
		});
	}

	public Node getNode() {

		return _node;
	}
	
	protected static Color accessColorMemory() {
		return _colorMemory;
	}

	/**
	 * Only the create path uses this; editing works on the caller's marker directly.
	 */
	private static MapMarker buildNewMarker(String fixedType) {
		MapMarker marker = new MapMarker();
		marker.setType(fixedType);
		marker.setColor(accessColorMemory());
		marker.assignDescription("No description");
		return marker;
	}
	
	/**
	 * Finds the single map object matching the filter across all open maps and in-limbo creatures,
	 * and blocks until the JavaFX thread has finished the scan.
	 */
	public static Optional<GenericMapObject> applyFilterGlobally(MobFilter filter, DM dm) {
		JFXThread.runSafeWait(()->{
			Optional<GenericMapObject> retv = Optional.empty();
			for (DMMapModel map : dm.accessMaps().accessOpenMaps()) {
				Collection<GenericMapObject> mobs = map.peekMobs(filter);
				// A map contributes only when exactly one of its mobs matches; zero or several
				// matches leave the previous result untouched.
				if (mobs.size() == 1) {
				 retv = Optional.of(mobs.iterator().next());
				}
			}

			// Limbo creatures are checked after the maps, so a matching creature here replaces any
			// map hit; the last match found wins.
			for (AbstractCreatureInPlay creature : dm.accessGameNative().getAllCreatures()) {
				if (creature.inLimbo() && filter.apply(creature)) {
					retv = Optional.of(creature);
				}
			}
			out = retv;
		});
		return out;
	}

	@Override
	protected Node buildNode() {
		// Building the form also creates every field read by produceMarker, so OK and Cancel work
		// only after this has run.
		okCancelPanel = new FXOkCancelPanel(buildContent(null != fixedType));
		okCancelPanel.setOnOkAction(event->okLogic());
		okCancelPanel.setOnCancelAction(event->cancelLogic());

		okCancelPanel.getStyleClass().add("grid-pane-default-padding");
		_root = new BorderPane();

		// Puts the OK/Cancel form in the root's centre; the description editor later swaps itself
		// in through pokeContent.
		revertContent();
		return _root;
	}

	private void okLogic() {
		try {
			// The key is taken before produceMarker, because produceMarker edits this same marker
			// in place. The old key is what still names the stored marker when the update is
			// applied.
			final MapMarker.MarkerKey oldKey = _marker.buildKey();
			// Validation failures and number parse errors thrown here go to the catch below. The
			// modal then stays open with an error, and nothing is sent to the app.
			final MapMarker marker = produceMarker();
			if (_isCreate) {
				// The selection memory gets the new key before the apply runs, so the edited
				// marker is the one remembered.
				_parent.setSelectionMemory(marker.buildKey());
				SwingSafe.runSafe(() -> {
					try {
						accessApp().modifyMapMarker(null, marker);
					} catch (UserVisibleException e) {
						D20LF.Dlg.showError(_parent.getView(), "Failed to apply");
					}
				});
			} else {
				_parent.setSelectionMemory(marker.buildKey());
				SwingSafe.runSafe(() -> {
					try {
						accessApp().modifyMapMarker(oldKey, marker);
					} catch (UserVisibleException uve) {
						// If updating under the old key is refused, the user may save it as a new
						// marker instead, which passes a null old key just as the create path
						// does.
						if (D20LF.Dlg.showConfirmation(_parent.getView(),
								"This Marker is no longer valid to be updated.  Create it instead?")) {
							_parent.setSelectionMemory(marker.buildKey());
							try {
								accessApp().modifyMapMarker(null, marker);
							} catch (UserVisibleException e) {
								D20LF.Dlg.showError(_parent.getView(), "Failed to apply");
							}
						}
					}
				});
			}
			// Queued after the apply on the Swing thread, so the modal closes once the apply job
			// has run, whether or not it succeeded.
			SwingSafe.runSafe(() -> _parent.hideModal());
		}catch (Exception e){
			JFXDialog.error(peekNode(), "Failed to apply", e);
		}
	}
	
	/**
	 * The prompt text depends on the mode: creating discards the whole marker, while editing loses
	 * only the changes.
	 */
	private void cancelLogic() {
		final String msg = _isCreate ?
				"Discard this Marker?" :
				"Any changes to this Marker will be lost. Continue?";
		
		if (!_isDirty || JFXDialog.confirm(peekNode(), msg))
			SwingSafe.runSafe(()->_parent.hideModal());
	}

	private AbstractApp<?> accessApp() {
		return _parent.accessApp();
	}
	
	/**
	 * The Properties tab wraps the field grid in a scroll pane, and the Links tab holds the
	 * hyperlink table.
	 */
	public Node buildContent(boolean fixType) {
		BorderPane borderPane = JFXLAF.Pn.borderPane();
		
		ScrollPane sp = JFXLAF.Pn.scrollPane();

		TabPane tabs = JFXLAF.Tabs.defaultStyle();

		final String titlePrefix = _isCreate ? "Create" : "Edit";

		borderPane.setTop(JFXLAF.Lbl.Sty.sectionHeader(titlePrefix + " Marker"));

		Tab main = new Tab();
		main.setText("Properties");
		Node center = buildContent_Center(fixType);
		sp.setContent(center);
		sp.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
		sp.setHbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
		main.setContent(sp);
		((GridPane)center).minWidthProperty().bind(Bindings.createDoubleBinding(()-> sp.getViewportBounds().getWidth(), sp.viewportBoundsProperty()));
		tabs.getTabs().add(main);

		Tab links = new Tab();
		links.setText("Links");
		links.setContent(buildBottom());
		tabs.getTabs().add(links);
		borderPane.setCenter(tabs);

		return borderPane;
	}

	/**
	 * The table starts from the marker's current links and is read back in full by produceMarker
	 * through peekUnfilteredItems; any change to it marks the form dirty.
	 */
	public Node buildBottom() {
		_hyperlinkTable = new HyperlinkTableWrap(accessApp(), _marker.getLinks());
		_hyperlinkTable.addListener(o -> _isDirty = true);
		return _hyperlinkTable.peekNode();
	}

	/**
	 * The grid holds one section label in column 0 and its control in column 1, one row per
	 * property, from row 0 for Name to row 16 for Bottom Label.
	 */
	private Node buildContent_Center(boolean fixType) {
		GridPane gridPane = new GridPane();
		gridPane.getStyleClass().add("pane-default-color");

		_textName = JFXLAF.TxtField.defaultStyle();
		_textName.setText(_marker.getName());
		_textName.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Name"), 0,0);
		gridPane.add(_textName, 1,0);
		_textName.setOnKeyTyped(event->_isDirty = true);

		_textType = JFXLAF.TxtField.defaultStyle();
		_textType.setText(_marker.getType());
		// Only the editable flag changes, so a fixed type is still shown and is still read back by
		// produceMarker.
		if (fixType)
			_textType.setEditable(false);
		_textType.setOnKeyTyped(event->_isDirty = true);
		_textType.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Type"),0,1);
		gridPane.add(_textType,1,1);

		// The marker's AWT colour is converted for the JavaFX picker; produceMarker converts the
		// chosen value back to AWT.
		colorPicker = new ColorPicker(JFXColor.convertFromAWT( _marker.getColor()));
		colorPicker.setMaxSize(Double.MAX_VALUE,Double.MAX_VALUE);
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Color"), 0, 2);
		gridPane.add(colorPicker, 1, 2);

		_labelDescription = new TextBox(this, _marker.getDescription());
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Description"), 0,3);
		gridPane.add(_labelDescription.peekNode(), 1, 3);

		// Toggling calls customSizeChanged, which swaps which size controls are enabled.
		_checkSize = JFXLAF.Check.labeled("Custom Size");
		_checkSize.setSelected(_marker.getCustomSize());
		_checkSize.setOnAction((e)->customSizeChanged());
		_checkSize.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Size"),0, 4);
		gridPane.add(_checkSize, 1, 4);

		_textWidth = JFXLAF.TxtField.normal();
		_textWidth.setText(Double.toString(_marker.getWidth()));
		_textWidth.setOnKeyTyped(event -> _isDirty = true);
		// Width and height are enabled only with custom size, and the size combo only without it.
		// customSizeChanged keeps these in step.
		_textWidth.setDisable(!_checkSize.isSelected());
		_textWidth.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Width"), 0, 5);
		gridPane.add(_textWidth, 1, 5);
		
		_textHeight = JFXLAF.TxtField.normal();
		_textHeight.setText(Double.toString(_marker.getHeight()));
		_textHeight.setOnKeyTyped(event -> _isDirty = true);
		_textHeight.setDisable(!_checkSize.isSelected());
		_textHeight.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Height"), 0,6);
		gridPane.add(_textHeight, 1, 6);
		
		MapMarker.Size[] sizes = MapMarker.Size.values();
		
		_comboSize = JFXLAF.Combo.defaultStyle();
		_comboSize.getItems().addAll(sizes);
		_comboSize.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		final float radius = _marker.getRadius();
		{
			// Walks the size values from the last index down to 0; with three sizes it tests 2, 1
			// and 0. The first one whose radius equals the marker's radius is selected, and no
			// match leaves the combo unselected.
			for(int i=sizes.length; 0<i--;)
				if (sizes[i].radius == radius){
					_comboSize.getSelectionModel().select(i);
					break;
				}
		}
		_comboSize.setOnAction(event->_isDirty = true);
		_comboSize.setDisable(_checkSize.isSelected());
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Size"), 0,7);
		gridPane.add(_comboSize, 1, 7);

		_textRotation = JFXLAF.TxtField.normal();
		_textRotation.setText(Double.toString(_marker.getRotation()));
		_textRotation.setOnKeyTyped(event -> _isDirty = true);
		_textRotation.setDisable(false);
		_textRotation.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Rotation"), 0, 8);
		gridPane.add(_textRotation, 1, 8);
		
		MapMarker.Style[] styles = MapMarker.Style.values();
		
		_comboStyle = JFXLAF.Combo.defaultStyle();
		_comboStyle.getItems().addAll(styles);
		final int style = _marker.getStyle();
		{
			for(int i=styles.length; 0<i--;)
				if (styles[i].id == style) {
					_comboStyle.getSelectionModel().select(i);
					break;
				}
		}
		// A style change marks the form dirty and re-evaluates whether the icon picker is enabled.
		_comboStyle.setOnAction(event->{ _isDirty = true; updateWidgets();});
		_comboStyle.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Style"),0, 9 );
		gridPane.add(_comboStyle,1, 9);

		// Must run before the row is added, because buildImageView creates the imageView field
		// placed here.
		buildImageView();
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Icon"),0, 10);
		gridPane.add(imageView, 1, 10);

		//Layers
		_comboLayer = JFXLAF.Combo.defaultStyle();
		// Each layer is wrapped so the combo shows a readable caption instead of the enum name.
		_comboLayer.getItems().addAll(new LayerWrapper(MapMarker.Layer.Above),
			new LayerWrapper(MapMarker.Layer.Below),
			new LayerWrapper(MapMarker.Layer.Mask));
		// Selecting a fresh wrapper works because LayerWrapper.equals compares only the wrapped
		// layer.
		_comboLayer.getSelectionModel().select(new LayerWrapper(_marker.getLayer()));
		_comboLayer.setOnAction(event->{ _isDirty = true;});
		_comboLayer.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Layer"),0, 11 );
		gridPane.add(_comboLayer,1, 11);

		// The owner wrap must exist before the tether wrap, because a tether choice made later by
		// the user reads and may fill _ownerWrap.
		_ownerWrap = new MarkerOwnerWrap();
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Owner"),0, 12);
		gridPane.add(_ownerWrap.peekNode(), 1, 12);
		_tetherWrap = new MarkerTetherWrap();
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Tether"),0, 13);
		gridPane.add(_tetherWrap.peekNode(), 1, 13);
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Visibility"),0,14);
		gridPane.add(buildContent_Visibility(_marker),1,14);

		 _labelTop = new CreatureLabel.CreatureLabelViewFX(true);
		 _labelBottom = new CreatureLabel.CreatureLabelViewFX(true);

		 _labelTop.refresh(_marker.getTopLabel());
		 _labelBottom.refresh(_marker.getBottomLabel());

		 _labelTop.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		 gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Top Label"), 0, 15);
		 gridPane.add(_labelTop, 1, 15);
		 _labelBottom.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		 gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Bottom Label"), 0, 16);
		 gridPane.add(_labelBottom, 1, 16);

		gridPane.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		 return gridPane;
	}

	/**
	 * Creates the 30 by 30 icon preview, shows the marker's current icon, and lets a click open
	 * the icon chooser.
	 */
	private void buildImageView() {
		imageView = new ImageView();
		imageView.setFitHeight(30);
		imageView.setFitWidth(30);
		imageView.setOnMouseClicked(event -> {
			if (imageChooserOpened) { }
			// The chooser dialog runs on the Swing thread; only a confirmed choice comes back, and
			// it is applied on the JavaFX thread, which both stores the id and refreshes the
			// preview.
			SwingSafe.runSafe(()-> {
				Optional<Short> result = choseImage();
				result.ifPresent(id -> JFXThread.runSafe(() -> {
					imageId = id;
					imageView.setImage(SwingFXUtils.toFXImage((BufferedImage) _imgProvider.getImage("MARKERS", id), null));
				}));
			});
		});
		// Icons are looked up in the "MARKERS" category of the image provider and cast to
		// BufferedImage before conversion to a JavaFX image.
		Image img = SwingFXUtils.toFXImage((BufferedImage) _imgProvider.getImage("MARKERS", _marker.getIconId()), null);
		imageId = _marker.getIconId();
		imageView.setImage(img);
	}

	private void updateWidgets() {
			// The icon picker is enabled only when the selected style index equals the ICON
			// style's id.
			boolean isIcon = (_comboStyle.getSelectionModel().getSelectedIndex() == MapMarker.Style.ICON.id);
			imageView.setDisable(!isIcon);
	}

	private Node buildContent_Visibility(MapMarker marker) {
		_comboVisible = JFXLAF.Combo.defaultStyle();
		_comboVisible.getItems().addAll("Marker is visible","Marker is invisible");
		// Index 0 means visible and index 1 invisible; produceMarker maps the selection back with
		// the same rule.
		_comboVisible.getSelectionModel().select(marker.isVisible() ? 0 : 1);
		return _comboVisible;
	}

	/**
	 * Copies every control into the marker being edited, which is the same object as _marker, so a
	 * failure partway through leaves earlier fields already changed.
	 */
	private MapMarker produceMarker() throws UserVisibleException{
		MapMarker marker = _marker;

		String name = _textName.getText();
		// An empty name stops the save and moves focus to the Name field; the name is trimmed only
		// after this check.
		if (null == name || name.isEmpty()) {
			_textName.requestFocus();
			throw new UserVisibleException("Enter a name and try again.");
		}
		marker.setName(name.trim());
		
		// A missing type is stored as an empty string; otherwise surrounding spaces are removed.
		String type = _textType.getText();
		if (null == type)
			type = "";
		else
			type = type.trim();
		marker.setType(type);
		
		marker.assignDescription(_labelDescription.getText());
		
		marker.setColor(JFXColor.convertToAWT(colorPicker.getValue()));
		
		marker.setVisible(_comboVisible.getSelectionModel().getSelectedIndex() == 0);
		
		marker.setCustomSize(_checkSize.isSelected());

		// Width and height are parsed even when custom size is off, so both fields must always
		// hold a valid number.
		marker.setWidth(Float.parseFloat(_textWidth.getText().trim()));
		marker.setHeight(Float.parseFloat(_textHeight.getText().trim()));
		// The radius comes from the size combo whatever the custom-size setting is.
		marker.setRadius(((MapMarker.Size)_comboSize.getSelectionModel().getSelectedItem()).radius);
		
		marker.setRotation((float)Double.parseDouble(_textRotation.getText().trim()));
		
		// The style is stored as the combo's selected index, not looked up by the Style entry's
		// id.
		marker.setStyle(_comboStyle.getSelectionModel().getSelectedIndex());
		marker.setIconId(imageId);
		
		marker.setX(_marker.getX());
		marker.setY(_marker.getY());
		
		marker.setLayer(_comboLayer.getSelectionModel().getSelectedItem()._layer);
		marker.setTopLabel(_labelTop.commit(marker.getTopLabel()));
		marker.setBottomLabel(_labelBottom.commit(marker.getBottomLabel()));
		marker.setLinks(_hyperlinkTable.peekUnfilteredItems());
		
		// Owner and tether commits run last; they change the object lists on the map, not the
		// marker's own fields.
		_ownerWrap.commit();
		_tetherWrap.commit();
		
		return marker;
	}
	
	/**
	 * Base of the Owner and Tether pickers. The constructor preselects the object currently linked
	 * to this marker and remembers it, so commit can tell a move from an addition or a removal.
	 */
	private abstract class MarkerWrap extends MobTargetWrap {
		protected Optional<GenericMapObject>  _originalTarget;
		/**
		 * True only while the constructor applies the initial target, so subclasses can tell that
		 * pokeMob call apart from a user's choice.
		 */
		private boolean _initializing;

		public MarkerWrap() {
			super(MapMarkerEditorModal.this);
			_initializing = true;
			_originalTarget = Optional.empty();
			// pokeMob here dispatches to any subclass override even though the subclass
			// constructor has not finished, which is why the initializing flag is set first.
			peekInitialTarget()
			.ifPresent(mob -> {
				_originalTarget = Optional.of(mob);
				pokeMob(mob);
			});
			_initializing = false;
		}

		protected final boolean isInitializing() {
			return _initializing;
		}
		
		protected abstract MobFilter peekInitialFilter();
		
		/**
		 * Offers every object on the map currently shown, fetched with MobFilter.NONE, as a
		 * possible target.
		 */
		@Override
		protected final List<GenericMapObject> peekPotentialTargets() {
			return new ArrayList<GenericMapObject>(accessApp().accessMapView().accessMap().peekMobs(MobFilter.NONE));
		}
		
		/**
		 * Only a DM app can search globally; other apps start with no preselected target.
		 */
		private Optional<GenericMapObject> peekInitialTarget() {
			if (accessApp() instanceof DM) {
				return applyFilterGlobally(peekInitialFilter(),((DM)accessApp()));
			} else {
				return Optional.empty();
			}
		}

		/**
		 * Applies the final choice to the map objects; produceMarker calls it after the marker
		 * fields are written.
		 */
		abstract void commit();

		@Override
		protected final JComponent peekAnchor() {
			return _parent.getView();
		}
		
		@Override
		protected final ImageProvider peekImgProvider() {
			return _imgProvider;
		}
	}
	
	public class MarkerOwnerWrap extends MarkerWrap {

		public MarkerOwnerWrap() {
			super();
		}

		@Override
		protected MobFilter peekInitialFilter() {
			return MobFilter.ownedMarker(_marker);
		}

		@Override
		void commit() {
			// There are four cases: a new target with no original is added; a changed target moves
			// the marker from the original's list to the new one's; the same target changes
			// nothing; and no target removes it from the original.
			Optional<GenericMapObject> optMob = peekMob();
			if (optMob.isPresent()) {
				GenericMapObject target = optMob.get();
				if (_originalTarget.isPresent()) {
					GenericMapObject originalTarget = _originalTarget.get();
					if (originalTarget != target) {
						originalTarget.getMarkers().remove(_marker);
						target.getMarkers().add(_marker);
					}
				} else {
					target.getMarkers().add(_marker);
				}
			} else {
				_originalTarget.ifPresent(target->target.getMarkers().remove(_marker));
			}
		}

		@Override
		protected String peekEmptyText() {
			return "No Owner";
		}
	}

	/**
	 * Works like the owner picker but keeps the target's tether list; a user's tether choice also
	 * fills the owner when none is set.
	 */
	public class MarkerTetherWrap extends MarkerWrap {

		public MarkerTetherWrap() {
			super();
		}

		@Override
		protected MobFilter peekInitialFilter() {
			return MobFilter.tetheredMarker(_marker);
		}
		
		@Override
		public void pokeMob(GenericMapObject mob) {
			super.pokeMob(mob);
			// The initial tether from the constructor never sets the owner; only later user picks
			// do.
			if (!isInitializing()) {
				if (!_ownerWrap.hasMob()) {
					_ownerWrap.pokeMob(mob);
				}
			}
		}

		@Override
		void commit() {
			// Has the same four cases as the owner commit, but removal goes through removeTetherTo
			// rather than the tether list.
			Optional<GenericMapObject> optMob = peekMob();
			if (optMob.isPresent()) {
				GenericMapObject target = optMob.get();
				if (_originalTarget.isPresent()) {
					GenericMapObject originalTarget = _originalTarget.get();
					if (originalTarget != target) {
						originalTarget.removeTetherTo(_marker);
						target.getTethers().add(_marker);
					}
				} else {
					target.getTethers().add(_marker);
				}
			} else {
				_originalTarget.ifPresent(target->target.removeTetherTo(_marker));
			}
		}

		@Override
		protected String peekEmptyText() {
			return "No Tether";
		}
	}
	
	/**
	 * Called by the description TextBox to show its editor in place of the whole form.
	 */
	@Override
	public void pokeContent(Node node) {
		_root.setCenter(node);
	}
	
	/**
	 * Restores the OK/Cancel form; both TextBox buttons end here.
	 */
	@Override
	public void revertContent() {
		_root.setCenter(okCancelPanel);
	}
	
	/**
	 * Keeps the size controls exclusive: width and height are enabled with custom size, and the
	 * size combo without it. Toggling does not mark the form dirty.
	 */
	private void customSizeChanged() {
		_textWidth.setDisable(!_checkSize.isSelected());
		_textHeight.setDisable(!_checkSize.isSelected());
		_comboSize.setDisable(_checkSize.isSelected());
	}
	
	/**
	 * Called on the Swing thread from the image view's click handler; it blocks while the chooser
	 * dialog is shown.
	 */
	private Optional<Short> choseImage(){
		CategoryEntityChooserView view = buildChooserView();
		
		view.showDialog(_parent.getView());
		
		if (view.isCancelled())
			return Optional.empty();
		
		// Only a confirmed choice marks the form dirty; a cancelled dialog leaves the flag as it
		// was.
		_isDirty = true;
		
		return Optional.of(view.getSelectedID());
	}

	/**
	 * A failed listing is logged and replaced with an empty list, so the chooser still opens but
	 * offers nothing.
	 */
	private CategoryEntityChooserView buildChooserView() {
		final String category = "MARKERS";
		
		Collection<RESEntity> entities = null;
		try {
			entities = _parent.accessApp().accessRES().getListing(category);
		} catch (IOException e) {
			final String msg = "Failed to get entity listing";
			LoggingManager.warn(MapMarkerEditorModal.class, msg, e);
			entities = new ArrayList<>();
		}
		
		CategoryEntityChooserView view;
		// A DM app gets the base chooser; any other app gets the CategoryEntityChooser_PC variant.
		if (_parent.accessApp() instanceof DM)
			view = new CategoryEntityChooserView(_parent.accessApp(), category, entities, null);
		else
			view = new CategoryEntityChooser_PC(_parent.accessApp(), category, entities, null);
		return view;
	}

	private static class LayerWrapper {
		private final MapMarker.Layer _layer;
		LayerWrapper(MapMarker.Layer layer) {
			_layer = layer;
		}
		/**
		 * Gives the combo caption: Mask reads "Paint Below Fog of War", and other layers are put
		 * into "Paint … Creatures" using the layer's string form.
		 */
		@Override
		public String toString() {
			if (_layer== MapMarker.Layer.Mask){
				return "Paint Below Fog of War";
			}
			return "Paint "+_layer+" Creatures";
		}
		@Override
		public boolean equals(Object other) {
			if (other instanceof LayerWrapper) {
				LayerWrapper wrapper = LayerWrapper.class.cast(other);
				return _layer.equals(wrapper._layer);
			}
			return false;
		}
	}

	/**
	 * Shows a one-line plain-text summary of the HTML description, and on a click swaps the full
	 * HTML editor into the container.
	 */
	private class TextBox extends D20SimpleNodeWrap {
		private final RevertableContent _container;
		private HTMLEditor textArea;

		private FXOkCancelPanel contentPanel;
		private BorderPane borderPane;

		/**
		 * The editor is created and filled at construction, so getText works even before the node
		 * is built.
		 */
		public TextBox(RevertableContent container, String text) {
			_container = container;
			textArea = new HTMLEditor();
			textArea.setHtmlText(text);
			borderPane = JFXLAF.Pn.borderPane();
		}

		/**
		 * Returns the editor's current HTML, which includes edits left in the editor even after
		 * its Cancel.
		 */
		public String getText() {
			if (textArea != null)
				return textArea.getHtmlText();
			else
				return "";
		}

		@Override
		@JFXThreadOnly
		protected Node buildNode() {
			contentPanel = new FXOkCancelPanel(textArea);
			// Cancel only brings back the form; it neither refreshes the summary nor resets the
			// editor's text.
			contentPanel.setOnCancelAction(event -> MapMarkerEditorModal.this.revertContent());
			contentPanel.setOnOkAction(event -> {
				updateNode();
				MapMarkerEditorModal.this.revertContent();
			});
			// Clicking the summary shows the editor inside the container, which this modal
			// provides through pokeContent.
			borderPane.setOnMouseClicked(event -> _container.pokeContent(contentPanel));
			updateNode();
			return borderPane;
		}

		@JFXThreadOnly
		private void updateNode() {
			Node content;
			// Jsoup turns the HTML into its plain text for the summary label, which is capped at
			// 200 pixels wide.
			if (textArea != null && !textArea.getHtmlText().isEmpty()) {
				javafx.scene.control.Label labelName = new javafx.scene.control.Label(Jsoup.parse(textArea.getHtmlText()).text());
				labelName.setMaxWidth(200);
				content = labelName;
			} else {
				// An empty editor is shown with a left-aligned placeholder label instead.
				javafx.scene.control.Label label = JFXLAF.Lbl.Sty.chooserEmpty("no description");
				BorderPane.setAlignment(label, Pos.CENTER_LEFT);
				content = label;
			}
			borderPane.setCenter(content);
		}
	}
	
}
