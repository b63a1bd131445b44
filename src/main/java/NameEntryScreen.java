/*
 * Asks for a player name on a separate Form with one text field of at most 6 characters. OK stores
 * the text in the canvas's names at the renderer's current slot, has the renderer save that slot's
 * name and stats, and returns to the canvas on screen 15; Back returns the same way without
 * saving.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameEntryScreen implements CommandListener
{
   private BrainTrain midlet;
	public Form form;
	private Command backCommand;
	private Command okCommand;
	private TextField nameField;

    public NameEntryScreen(BrainTrain midlet)
    {
   		this.midlet=midlet;
		form = new Form("姓名");
		nameField = new TextField("请输入您的姓名：","",6,TextField.ANY);

		form.append(nameField);

		okCommand = new Command("确定",Command.OK,0);
		backCommand = new Command("返回",Command.BACK,0);
		form.addCommand(okCommand);
		form.addCommand(backCommand);
		form.setCommandListener(this);

	}

    public final void commandAction(Command c, Displayable d)
    {
   		if(c==okCommand)
    	{
        		//保存输入的名字到分组
			midlet.mainCanvas.names[midlet.mainCanvas.renderer.slot]=null;
			midlet.mainCanvas.names[midlet.mainCanvas.renderer.slot]=nameField.getString();
			System.out.println(new StringBuffer("姓名qian：").append(midlet.mainCanvas.names[midlet.mainCanvas.renderer.slot]).toString());
   			// Both save calls run after the name is placed in the array, for the same slot.
   			midlet.mainCanvas.renderer.saveName(midlet.mainCanvas.renderer.slot);
   			midlet.mainCanvas.renderer.saveStats(midlet.mainCanvas.renderer.slot);
    		midlet.display.setCurrent(midlet.mainCanvas);
    		midlet.mainCanvas.setScreen((byte)15);
        }else if(c==backCommand){
    		midlet.display.setCurrent(midlet.mainCanvas);
    		midlet.mainCanvas.setScreen((byte)15);
        }
	}

}
