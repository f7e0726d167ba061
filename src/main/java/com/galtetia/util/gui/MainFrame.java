/*
 * Builds an abstract application window: a split pane with a left list pane and a right main pane,
 * a Look&Feel menu and a Help menu, and an exit that needs confirmation. The constructor builds
 * the components, then sets the font, menus, style and size, and last calls the subclass's
 * initFrame. Subclasses fill the panes through getMenuPane and getMainPane. init and the style
 * handlers pass codes 0, 1 and 2 to LookAndFeelHelper. One about dialog is created lazily and
 * shared by the Help item and setAboutMessage.
 */
package com.galtetia.util.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public abstract class MainFrame
  extends JFrame
  implements WindowListener, WindowStateListener
{
  private JSplitPane  mainSplitPane;
  private JScrollPane listScrollPane;
  private JScrollPane projectPane;

  protected static final int SAVE = 1;
  protected static final int OPEN = 2;
  /** Font */
  Font                       defaultFont;
  JMenuBar                   menuBar;
  JMenuItem                  aboutItem;
  AboutDialog                aboutDialog;
  JFileChooser               chooser;
  JRadioButtonMenuItem       motifStyleItem;
  JRadioButtonMenuItem       metalStyleItem;
  JRadioButtonMenuItem       windowStyleItem;

  public MainFrame()
  {
    // Order matters: init sets the divider of the split pane created here. initFrame runs last so
    // subclasses see finished panes and menus; because it is called from this constructor, it runs
    // before subclass field initializers.
    initComponents();
    init();

    initFrame();
  }

  protected abstract void addMenu();

  protected abstract void initFrame();

  public void windowActivated(WindowEvent e)
  {
  }

  public void windowClosed(WindowEvent e)
  {
    System.out.println("windowClosed");
  }

  public void windowClosing(WindowEvent e)
  {
    System.out.println("windowClosing");

    // The frame exits only when the user confirms; otherwise it stays open, because init set
    // DO_NOTHING_ON_CLOSE.
    if (LookAndFeelHelper.showConfirmDialog("종료하시겠습니까?", "종료", this))
    {
      dispose();

      System.exit(0);
    }
  }

  public void windowDeactivated(WindowEvent e)
  {
    System.out.println("windowDeactivated");
  }

  public void windowDeiconified(WindowEvent e)
  {
    System.out.println("windowDeiconified");
  }

  public void windowIconified(WindowEvent e)
  {
  }

  public void windowOpened(WindowEvent e)
  {
  }

  public void windowStateChanged(WindowEvent e)
  {
  }

  final void aboutItemActionPerformed(ActionEvent e)
  {
    // The dialog is created once and reused, so text set earlier by setAboutMessage appears here.
    if (this.aboutDialog == null)
    {
      this.aboutDialog = new AboutDialog(this, true);
    }

    this.aboutDialog.setLocationRelativeTo(this);
    this.aboutDialog.show();
  }

  private Font createFont()
  {
    // A 9-point plain font, which init applies to the frame itself.
    Font font = new Font("굴림체", Font.PLAIN, 9);

    return font;
  }

  private JMenuBar createMenuBar()
  {
    JMenuBar menuBar;

    menuBar = new JMenuBar();

    JMenu lookAndFeelMenu;

    lookAndFeelMenu = new JMenu();
    lookAndFeelMenu.setText("Look&Feel");

    windowStyleItem = new JRadioButtonMenuItem();
    windowStyleItem.setText("Window");
    this.metalStyleItem = new JRadioButtonMenuItem();
    this.metalStyleItem.setText("Metal");
    this.motifStyleItem = new JRadioButtonMenuItem();
    this.motifStyleItem.setText("Motif");

    lookAndFeelMenu.add(windowStyleItem);
    lookAndFeelMenu.add(this.metalStyleItem);
    lookAndFeelMenu.add(this.motifStyleItem);

    JMenu helpMenu;

    helpMenu = new JMenu();
    helpMenu.setText("Help");

    this.aboutItem = new JMenuItem();
    this.aboutItem.setText("About");

    helpMenu.add(this.aboutItem);

    menuBar.add(lookAndFeelMenu);
    menuBar.add(helpMenu);

    // The three style items belong to no ButtonGroup, so each handler clears the other two itself.
    this.motifStyleItem.addActionListener(new MotifStyleListener(this));
    this.metalStyleItem.addActionListener(new MetalStyleListener(this));
    windowStyleItem.addActionListener(new WindowStyleListener(this));
    this.aboutItem.addActionListener(new AboutItemListener(this));

    return menuBar;
  }

  private void init()
  {
    defaultFont = createFont();
    this.setFont(this.defaultFont);

    this.menuBar = createMenuBar();
    setJMenuBar(this.menuBar);

    String osName = System.getProperty("os.name");

    // 0: 윈도우, 1: 메탈, 2: 모티프 스타일
    if (osName.startsWith("Windows"))
    {
      // Code 0 on Windows; on every other system, code 2.
      LookAndFeelHelper.setLookAndFeel(this, 0);
    }else
    {
      // 윈도우가 아닐 경우 모티프 스타일로 설정.
      LookAndFeelHelper.setLookAndFeel(this, 2);
    }
    
    // A divider at 200 pixels gives the left list pane its starting width.
    this.mainSplitPane.setDividerLocation(200);

    // 크기 조정
    resize();

    this.addWindowListener(this);
    // Replaces the EXIT_ON_CLOSE set in initComponents, leaving closing to the confirmation in
    // windowClosing.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
    this.mainSplitPane = new JSplitPane();
    this.listScrollPane = new JScrollPane();
    this.projectPane = new JScrollPane();

    setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

    this.mainSplitPane.setLeftComponent(this.listScrollPane);

    this.mainSplitPane.setRightComponent(this.projectPane);

    getContentPane().add(this.mainSplitPane, BorderLayout.CENTER);

    pack();
  }

  final void metalStyleItemActionPerformed(ActionEvent e)
  {
    LookAndFeelHelper.setLookAndFeel(this, 1);
    this.motifStyleItem.setSelected(false);
    this.windowStyleItem.setSelected(false);
  }

  final void motifStyleItemActionPerformed(ActionEvent e)
  {
    LookAndFeelHelper.setLookAndFeel(this, 2);
    this.metalStyleItem.setSelected(false);
    this.windowStyleItem.setSelected(false);
  }

  private void resize()
  {
    Toolkit tk = Toolkit.getDefaultToolkit();
    Dimension size = tk.getScreenSize();

    // Centers a frame two thirds the size of the screen. On 1920x1080 this gives width 1280 and
    // height 720, x (1920-1280)/2 = 320 and y (1080-720)/2 = 180. The frame is then maximized, so
    // these bounds act as its restored size.
    int x = size.width - (size.width << 1) / 3;
    int y = size.height - (size.height << 1) / 3;
    int width = (size.width << 1) / 3;
    int height = (size.height << 1) / 3;

    this.setBounds(x / 2, y / 2, width, height);
    this.setExtendedState(Frame.MAXIMIZED_BOTH);
  }

  final void windowStyleItemActionPerformed(ActionEvent e)
  {
    LookAndFeelHelper.setLookAndFeel(this, 0);
    this.metalStyleItem.setSelected(false);
    this.motifStyleItem.setSelected(false);
  }

  protected JScrollPane getMenuPane()
  {
    return this.listScrollPane;
  }

  protected JScrollPane getMainPane()
  {
    return this.projectPane;
  }

  protected void setAboutMessage( String program, String description, String copyright )
  {
    if ( this.aboutDialog == null )
    {
      // Creates the shared dialog if needed, so the text is already in place when the About item
      // first opens it.
      this.aboutDialog = new AboutDialog(this, true);
    }

    this.aboutDialog.setDescription(program, description, copyright);
  }
}
