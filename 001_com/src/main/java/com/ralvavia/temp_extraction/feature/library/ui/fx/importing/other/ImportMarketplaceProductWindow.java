/*
 * Opens a marketplace product file on a blocker task, lists its importable contents in tabs, and
 * imports the user's selection when OK is pressed. Both public constructors end in init, which
 * lays out the tab pane and the delete checkbox, then binds InitLogic to the blocker. InitLogic
 * builds the GlavBall and, on the FX thread, adds one tab per non-empty category, showing the
 * window only if a tab was added. Each tab's panel is also recorded in panels, which ImportTask
 * walks on save: library-object panels import directly, and the file keys of the rest are gathered
 * and passed with glavBall to ImportDownloadedContentLogic.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.importing.other;

import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.ImportLibraryObjectService;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.ImportLibraryObjectTabPanel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.ImportTypes;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.common.CommonImportTabPanel;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.mesamundi.jfx.thread.BlockerRegion;
import com.mesamundi.jfx.thread.BlockerTask;
import com.mesamundi.jfx.thread.JFXThread;
import com.mesamundi.jfx.window.FXOkCancelWindowTemplate;
import com.mesamundi.jfx.window.JFXDialog;
import com.sengent.common.ObjectLibrary;
import com.calsatro.common.util.GlavBall;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.MarketplaceContentLibrary;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.dlc.ContentImportReport;
import com.calsatro.d20.dm.dlc.DownloadedContentGump;
import com.calsatro.d20.dm.dlc.ImportDownloadedContentLogic;
import com.calsatro.util.CryptUtil;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;

import org.apache.log4j.Logger;

public class ImportMarketplaceProductWindow extends FXOkCancelWindowTemplate {

	private static final Logger lg = Logger.getLogger( ImportMarketplaceProductWindow.class );


	/**
	 * Gives the inner task classes and their lambdas a handle on the window, where this would mean
	 * the task.
	 */
	private final ImportMarketplaceProductWindow instance = this;

	private TabPane tabPane = JFXLAF.Tabs.defaultStyle();
	/**
	 * One entry per tab built, in the order the tabs were added; ImportTask reads the selection
	 * from each.
	 */
	private List<CommonImportTabPanel> panels = new ArrayList();

	/**
	 * Created in init over the window content; both InitLogic and ImportTask are bound to it, so
	 * init must run before saveLogic.
	 */
	private BlockerRegion _blocker;

	private DM dm;

	private File ballFile;
	private boolean encrypted;
	/**
	 * Set by InitLogic and read by ImportTask; it stays null if loading fails.
	 */
	private GlavBall glavBall;
	
	private Consumer<ContentImportReport> reportCallback;
	private DownloadedContentGump parent;

	/**
	 * Mirrors the checkbox; when true, ImportTask passes ballFile on for deletion, otherwise it
	 * passes null.
	 */
	private boolean deleteAfterImport;

	/**
	 * The product details are stored before init, because InitLogic reads ballFile and encrypted
	 * once it is bound.
	 */
	public ImportMarketplaceProductWindow(DM dm, String productName, File ballFile, DownloadedContentGump parent, boolean encrypted, Consumer<ContentImportReport> reportCallback ){
		this( dm );
		setTitle( "Importing " + productName );
		this.parent = parent;
		this.reportCallback = reportCallback;
		this.ballFile = ballFile;
		this.encrypted = encrypted;
		init(  );
	}

	/**
	 * Shared base for both public constructors; it only sets dm and leaves init to the caller.
	 */
	private ImportMarketplaceProductWindow(DM dm ){
		super();
		this.dm = dm;
	}

	/**
	 * app must be a DM instance, since it is cast to one.
	 */
	public ImportMarketplaceProductWindow(AbstractApp app, List<CreatureTemplate> critters) {
		this( (DM)app );
		setTitle( "Importing Creatures" );
		init(  );
	}

	public boolean isDeleteAfterImport(){
		return deleteAfterImport;
	}

	/**
	 * Picks the rules library from the first object's class, so importing must be non-empty and
	 * hold a single library's objects; three objects of type X give the tab title "X: 3".
	 */
	@SuppressWarnings( "unchecked" )
	private Tab buildLibraryObjectImportTab( List<LibraryObject> importing ){
		LibraryObject object = importing.get( 0 );

		CommonRulesLibrary library = dm.accessLibray( object.getClass() );
		ImportLibraryObjectTabPanel tabPanel = new ImportLibraryObjectTabPanel( library, importing );
		panels.add( tabPanel );
		Tab tab = new Tab( object.getType() + ": " + importing.size() );
		tab.setContent( tabPanel.build() );
		return tab;
	}
	/**
	 * string is the category label, so five script keys give the title "Script files: 5".
	 */
	@SuppressWarnings( "unchecked" )
	private Tab buildOtherObjectImportTab( List<String> importing, String string ){
		ImportOtherEntryPanel tabPanel = new ImportOtherEntryPanel( importing );
		panels.add( tabPanel );
		Tab tab = new Tab( string + ": " + importing.size() );
		tab.setContent( tabPanel.build() );
		return tab;
	}

	private void init() {

		BorderPane borderPane = JFXLAF.Pn.borderPane();
		borderPane.setCenter( tabPane );

		borderPane.setBottom( buildRemoveCheck() );

		setContent( borderPane );

		setHeight( 600 );
		setWidth( 300 );
		// The blocker is built after setContent so it wraps the laid-out content; the window is
		// shown later by InitLogic, not here.
		_blocker = new BlockerRegion( content );
		_blocker.bindTo( new InitLogic() );
	}

	private CheckBox buildRemoveCheck(  ){
		CheckBox removeAfterImport = new CheckBox( "Delete after import" );
		removeAfterImport.setAlignment( Pos.CENTER_LEFT );
		// Keeps the flag in step with the box; the flag starts false, matching an unselected box.
		removeAfterImport.setOnAction( (e) -> deleteAfterImport = removeAfterImport.isSelected() );
		return removeAfterImport;
	}

	private class InitLogic extends BlockerTask {

		/**
		 * Encrypted files are decrypted in memory with the key before parsing; plain files are
		 * opened directly and the key is ignored.
		 */
		private GlavBall makeGlav(String dlcKey) throws IOException {
			if(encrypted) {
				byte[] glavballData = CryptUtil.decrypt(ballFile, dlcKey);
				return new GlavBall(glavballData);
			}

			return new GlavBall(ballFile, 1);
		}

		@Override
		protected void performTask() {
			try {
				lg.debug( "Decrypting glavball: " + ballFile.getAbsolutePath() );
				String dlcKey = dm.getDLCKey();
				// Checked before makeGlav, so a missing key gets this message rather than the
				// generic one in the last catch.
				if( null == dlcKey )
					throw new UserVisibleException( "Your Key file is missing. Please connect to the Marketplace then try again." );


				glavBall = makeGlav( dlcKey );

				// Used only for the debug log below.
				List<String> fileKeys = glavBall.getFileKeys();

				Map<String, String> otherFilesCategories = buildOtherCategoriesMap();
				Map<String, String> libraryObjectsCategories = buildLibraryObjectsCategoryMap();

				// Tabs touch the scene graph, so they are built on the FX thread; both category
				// maps are built before the hop.
				JFXThread.runSafe( () -> {
					for( Map.Entry<String, String> entry : otherFilesCategories.entrySet() ){

						// An empty key list adds no tab for that category.
						List<String> res = ImportLibraryObjectService.getRelevantKeys( entry.getKey(), glavBall );
						if( !res.isEmpty() )
							tabPane.getTabs().add( buildOtherObjectImportTab( res, entry.getValue() ) );
					}
					for( Map.Entry<String, String> entry : libraryObjectsCategories.entrySet() ){
						try{

							// One category can yield objects of several types, so the result is
							// split and each type gets its own tab.
							List<LibraryObject> result = ImportLibraryObjectService.extractLibraryObjectsFromBall( glavBall, encrypted, entry.getKey(), entry.getValue() );
							if( !result.isEmpty() ){
								for( Map.Entry<String, List<LibraryObject>> entry1 : splitLibraryObjects( result ).entrySet() )
									tabPane.getTabs().add( buildLibraryObjectImportTab( entry1.getValue() ) );
							}
						} catch( com.mesamundi.common.util.UserVisibleException e1 ){
							// A failure in one category is logged and skipped, so the other tabs
							// are still built.
							lg.error( e1 );
						}
					}
					// With no tabs the window is never shown.
					if( !tabPane.getTabs().isEmpty() )
						instance.show();
				} );

				lg.debug( "Found fileKeys: " + ObjectLibrary.formatCollection( fileKeys, ", ") );

			} catch( OutOfMemoryError oome ) {
				// Each failure branch shows its own message, then calls cancelLogic.
				MarketplaceContentLibrary.showOutOfMemoryOnImport(dm.accessFrame(), oome);
				cancelLogic();
			} catch( UserVisibleException uve ) {
				D20LF.Dlg.showError( dm.accessFrame(), uve );
				cancelLogic();
			} catch( EOFException eofe ) {
				D20LF.Dlg.showError( dm.accessFrame(), "The Product data file is unexpectedly empty." );
				cancelLogic();
			} catch( Exception e ) {
				// Any other exception, including decrypt or parse failures, is logged with its
				// cause and shown to the user as this ownership message.
				String msg = "Alas, you do not own this Content. Please try again by restarting d20Pro with a different License. Otherwise you should delete this copy and then visit the Marketplace to purchase and download this content.";
				lg.warn( msg, e );
				D20LF.Dlg.showError( dm.accessFrame(), msg );
				cancelLogic();
			}
		}
	}


	/**
	 * Keys are passed to getRelevantKeys and values become tab labels; a HashMap fixes no tab
	 * order.
	 */
	private Map<String, String> buildOtherCategoriesMap(  ){
		Map<String, String> categoriesToShow = new HashMap();
		categoriesToShow.put( "ManuallySpecified", "Manually specified files" );
		categoriesToShow.put( "SCRIPT", "Script files" );
		categoriesToShow.put( "rules", "Rules jar" );
		categoriesToShow.put( "srd", "SRD" );
		categoriesToShow.put( "CTR", "Creatures Image" );
		categoriesToShow.put( "ITEM", "Item image" );
		categoriesToShow.put( "FLR", "Floor" );
		categoriesToShow.put( "MARKERS", "Map Marker Image" );
		categoriesToShow.put( "LIGHTS", "Light image" );
		categoriesToShow.put( "STATUS", "Creature Status Image" );
		categoriesToShow.put( "creature", "Creature" );
		categoriesToShow.put( "handout", "Handouts" );
		categoriesToShow.put( "maps", "Maps" );


		return categoriesToShow;
	}
	/**
	 * Maps each category to the name passed with it to extractLibraryObjectsFromBall; tab order
	 * follows HashMap iteration and is not fixed.
	 */
	private Map<String, String> buildLibraryObjectsCategoryMap(  ){
		Map<String, String> res = new HashMap<>(  );
		res.put( "feature", "d20_feature" );
		res.put( "trigger", "d20_trigger" );
		res.put( "pool", "d20_pool" );
		res.put( "script", "d20_script" );
		return res;
	}

	/**
	 * Groups by getType, keeping input order inside each group: types A, B, A give A with the
	 * first and third objects and B with the second. No list is ever empty, which
	 * buildLibraryObjectImportTab relies on.
	 */
	private Map<String, List<LibraryObject>> splitLibraryObjects(List<LibraryObject> libraryObjects ){
		Map<String, List<LibraryObject>> res = new HashMap<>(  );
			for( LibraryObject object : libraryObjects ){
				if(  res.containsKey( object.getType() ) )
					res.get( object.getType() ).add( object );
				else {
					List<LibraryObject> objects = new ArrayList<>(  );
					objects.add( object );
					res.put( object.getType(), objects );
				}
		 	}
		return res;
	}

	@Override
	protected void saveLogic() {
		// The buttons stay disabled because ImportTask closes the window whether or not the import
		// succeeds.
		setDisableButtons(true);
		_blocker.bindTo( new ImportTask() );
	}

	private class ImportTask extends BlockerTask {
		@Override
		protected void performTask() {
			// Rules consoles stay blocked for the whole import; the finally block refreshes them
			// and lifts the block even on failure.
			dm.blockRulesConsoles();

			try {
				// A set, so a key chosen in two file tabs is imported only once.
				Set<String> allFileKeysSelected = new HashSet<>(  );
				for( CommonImportTabPanel tabPanel : panels ){
					// Library-object tabs import straight into their library with the chosen
					// method; every other tab only contributes file keys.
					if( tabPanel instanceof ImportLibraryObjectTabPanel ){
						ImportLibraryObjectTabPanel tab = (ImportLibraryObjectTabPanel) tabPanel;

						ImportLibraryObjectService.importObjects( tab.getLibrary(), tabPanel.getSelected(),  ImportTypes.getEnum( tab.getSelectedImportMethod() ) );
					} else {
						allFileKeysSelected.addAll( tabPanel.getSelected() );
					}
				}
				
				File toDelete = deleteAfterImport ? ImportMarketplaceProductWindow.this.ballFile : null;
				// Built for its side effects; the instance is not kept.
				new ImportDownloadedContentLogic( dm, glavBall, allFileKeysSelected, toDelete, ImportMarketplaceProductWindow.this.parent, encrypted, reportCallback );
			} catch(IOException | XMLException e) {
				lg.error(e);
				JFXDialog.error( content, "Import failed", e );
			} catch( UserVisibleException e ){
				JFXDialog.error( content, "Import failed", e );
			} finally {
				dm.refreshRulesConsoles();
				// Closing goes through runSafe so it happens on the FX thread, after success or
				// failure.
				JFXThread.runSafe( () ->instance.closeWindow()  );
				dm.removeBlockRulesConsoles();
			}
		}
	}


}
