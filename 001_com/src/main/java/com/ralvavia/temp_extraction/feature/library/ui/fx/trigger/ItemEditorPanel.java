/*
 * Edits an item template through form controls. buildPane creates every control and then calls
 * loadData, so loadData and saveData work only after it has run; both cast the trigger to
 * ItemTemplate. The picture is held as an image id. The optional browser function changes the id
 * and the image provider shows it. saveData writes that id back with the fields before notifying
 * listeners.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.util.ImageProvider;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Optional;
import java.util.function.Function;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.web.HTMLEditor;

/**
 * Editor for "Item" triggers: name, source, level, product, picture (chosen with the browser, when there is one) and
 * description.
 */
public class ItemEditorPanel extends FeatureTriggerEditorPanel {
	private final ImageProvider _images;
	/**
	 * Given the current image id, the function returns the id the user chose, or empty to keep the
	 * current one.
	 */
	private final Optional<Function<Short, Optional<Short>>> _browser;
	private TextField _name;
	private TextField _source;
	private TextField _level;
	private TextField _product;
	private final ImageView _picture = new ImageView();
	/**
	 * The id that is saved; showPicture updates it even when no image is shown for it.
	 */
	private short _imageID;
	private HTMLEditor _description;

	public ItemEditorPanel(ImageProvider images, Optional<Function<Short, Optional<Short>>> browser) {
		_images = images;
		_browser = browser;
	}

	@Override
	public void saveData(FeatureTrigger trigger) {
		ItemTemplate item = (ItemTemplate) trigger;
		// The level is parsed first, so text that is not a whole number from -128 to 127 throws
		// before any field of the item changes.
		Byte level = Byte.valueOf(_level.getText().trim());
		item.setName(_name.getText().trim());
		item.setSource(_source.getText().trim());
		item.setProduct(_product.getText().trim());
		item.setLevel(level);
		item.setImageID(_imageID);
		item.setLongDescription(_description.getHtmlText());
		// Runs after every field is set and before listeners hear of the change.
		item.syncPools();
		notifyListeners(trigger);
	}

	@Override
	public void loadData(FeatureTrigger trigger) {
		ItemTemplate item = (ItemTemplate) trigger;
		_name.setText(item.getName());
		_source.setText(item.getSource());
		_product.setText(item.getProduct());
		_level.setText(String.valueOf(item.getLevel()));
		_description.setHtmlText(item.getLongDescription());
		showPicture(item.getImageID());
	}

	@Override
	public Pane buildPane(FeatureTrigger trigger) {
		GridPane grid = JFXLAF.Pn.Grd.normal();
		_name = JFXLAF.TxtField.normal();
		_source = JFXLAF.TxtField.normal();
		_level = JFXLAF.TxtField.normal();
		_product = JFXLAF.TxtField.normal();
		_description = new HTMLEditor();
		String[] labels = { "Name", "Source", "Level", "Module/product" };
		TextField[] fields = { _name, _source, _level, _product };
		for (int i = 0; i < fields.length; i++) {
			grid.add(JFXLAF.Lbl.Sty.sectionHeader(labels[i]), 0, i);
			grid.add(fields[i], 1, i);
		}
		_picture.setFitWidth(48);
		_picture.setFitHeight(48);
		// The picture takes column 2 over the first three rows; the Picture button, when there is
		// a browser, sits below it in row 3.
		grid.add(_picture, 2, 0, 1, 3);
		_browser.ifPresent(browse -> {
			Button choose = JFXLAF.Bttn.normal();
			choose.setText("Picture...");
			// An empty result from the browser leaves the id and the picture as they were.
			choose.setOnAction(e -> browse.apply(_imageID).ifPresent(this::showPicture));
			grid.add(choose, 2, 3);
		});
		BorderPane pane = JFXLAF.Pn.borderPane();
		pane.setTop(grid);
		pane.setCenter(new VBox(JFXLAF.Lbl.Sty.sectionHeader("Description"), _description));
		loadData(trigger);
		return pane;
	}

	private void showPicture(short id) {
		_imageID = id;
		Image image = _images.getImage("ITEM", id);
		// Only BufferedImage results are converted; any other result, including null, leaves the
		// previous picture on screen while the id still changes.
		if (image instanceof BufferedImage)
			_picture.setImage(SwingFXUtils.toFXImage((BufferedImage) image, null));
	}
}
