/*
 * Draws the chopping block's workstation screen with three tabs (overview, marked trees, sawing)
 * and turns clicks into numbered button ids sent to the server menu through
 * handleInventoryButtonClick. rebuild recreates every widget for the current tab from menu state
 * and snapshots that state. containerTick compares the snapshot with the menu each tick and
 * rebuilds when something changed, while renderBg and renderSaw read the menu directly each frame.
 * The screen is drawn under one uniform scale, so render and every mouse handler divide mouse
 * coordinates by scale before hit testing. On the sawing tab a wood dropdown is drawn above the
 * widgets and sees clicks first.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.block.entity.ChoppingBlockEntity;
import com.dravirel.manorfolk.forestry.Sawing;
import com.dravirel.manorfolk.forestry.TreeSite;
import com.dravirel.manorfolk.menu.ChoppingBlockMenu;
import com.dravirel.manorfolk.registry.ManorfolkItems;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ChoppingBlockScreen extends AbstractContainerScreen<ChoppingBlockMenu> {
    /**
     * page is the tab index (0 overview, 1 trees, 2 saw). dropdown is -1 when closed, otherwise
     * the saw row whose picker is open (0 planks, 1 stripped). replant, editable, storageCount,
     * workerCount, treeCount and statusKey are snapshots taken by rebuild for containerTick to
     * compare against.
     */
    private static final int PAPER = 0xFFE0DDC8, SAGE = 0xFFCED7BB, INK = 0xFF303528, MUTED = 0xFF606753; private static final int TREES_PER_PAGE = 3; private int page, treePage, workerPage, workerCount, treeCount, storageCount; private int dropdown = -1; private static final int DROP_X = 20, DROP_W = 132, OPTION_H = 14, ROW_Y = 124, ROW_GAP = 30; private float scale = 1f; private boolean replant, editable; private String statusKey = "";
    public ChoppingBlockScreen(ChoppingBlockMenu menu, Inventory inventory, Component title){super(menu, inventory, title); imageWidth = ManorfolkUi.WORKSTATION_WIDTH; imageHeight = ManorfolkUi.WORKSTATION_HEIGHT;}
    private Component text(String k, Object... a)
    {
        // Every key gets the chopping prefix, so text("trees") resolves to
        // screen.manorfolk.chopping_trees.
        return Component.translatable("screen.manorfolk.chopping_" + k, a);
    }
    @Override protected void init()
    {
        super.init();
        // Shrink the whole screen when the window is too small for the panel
        scale = Math.min(1, Math.min((width - 4f) / imageWidth, (height - 4f) / imageHeight));
        // Positions are computed in scaled space. With a 300-wide window and a 340-wide panel,
        // scale is 296/340 ≈ 0.87 and width/scale ≈ 344.6, so leftPos rounds to 2 and the panel
        // fits once render scales everything back down.
        leftPos = Math.round((width / scale - imageWidth) / 2);
        topPos = Math.round((height / scale - imageHeight) / 2);
        // Widgets are placed relative to leftPos and topPos, so they can only be built after both
        // are set.
        rebuild();
    }
    private void rebuild()
    {
        // Every call discards all widgets, so buttons from another tab never linger; the page
        // fields survive and choose which set is recreated.
        clearWidgets();
        replant = menu.replant();
        editable = menu.canEdit();
        storageCount = menu.storageCount();
        statusKey = statusKey();
        workerCount = menu.getAssignedWorkerCount();
        // The worker page is clamped because the worker list may have shrunk since the last page
        // turn. The close button is added on every tab.
        workerPage = Math.min(workerPage, lastWorkerPage()); addRenderableWidget(new ManorfolkButton(leftPos + 313, topPos + 9, 16, 16, Component.literal("X"), b -> onClose(), ManorfolkButton.Style.DANGER));
        String[] tabs = {"overview", "trees", "saw"}; Item[] icons = {Items.IRON_AXE, Items.OAK_SAPLING, ManorfolkItems.HAND_SAW.get()};
        // Tabs sit 108 px apart (x 12, 120, 228). Clicking one sets page and rebuilds at once so
        // the new tab's widgets appear.
        for(int i=0;i<3;i++){final int target=i;button(12+i*108,36,100,23,text(tabs[i]),icons[i],()->{page=target;rebuild();},page==i?ManorfolkButton.Style.TAB_SELECTED:ManorfolkButton.Style.TAB);}
        if(page==2){
            // Each row gets a 20 px picker that sets dropdown to its row, or closes it if that row
            // is already open. Its label shows the chosen product. With no product it shows a
            // placeholder planks or stripped log, covered by a translucent wash and a question
            // mark drawn at raised depth.
            for(int row=0;row<2;row++){final int which=row;ManorfolkButton select=addRenderableWidget(new ManorfolkButton(leftPos+DROP_X,topPos+ROW_Y-2+row*ROW_GAP,20,20,Component.empty(),b->dropdown=dropdown==which?-1:which,ManorfolkButton.Style.DEFAULT){@Override protected void renderLabel(GuiGraphics graphics,int color){ChoppingBlockEntity station=menu.station();ItemStack product=station==null?ItemStack.EMPTY:station.product(which==0);if(product.isEmpty()){graphics.renderItem(new ItemStack(which==0?Items.OAK_PLANKS:Items.STRIPPED_OAK_LOG),getX()+2,getY()+2);graphics.pose().pushPose();graphics.pose().translate(0,0,200);graphics.fill(getX()+2,getY()+2,getX()+18,getY()+18,0xA0E9E6D3);graphics.drawString(font,"?",getX()+8,getY()+6,0xFF5A4A3A,false);graphics.pose().popPose();}else graphics.renderItem(product,getX()+2,getY()+2);}});select.active=editable;}
            // The labels map in order to offsets 0..3 from the row's base id: -10, -, +, +10. The
            // target number itself is drawn by renderSaw in the gap between the - and + buttons.
            String[] labels={"-10","-","+","+10"};int[] xs={214,236,276,292};int[] widths={20,14,14,20};
            // Target adjusters: 300-303 for planks, 310-313 for stripped logs
            for(int row=0;row<2;row++){int base=row==0?ChoppingBlockMenu.SAW_PLANKS:ChoppingBlockMenu.SAW_STRIPPED;for(int i=0;i<4;i++){int id=base+i;ManorfolkButton b=addRenderableWidget(new ManorfolkButton(leftPos+xs[i],topPos+ROW_Y+1+row*ROW_GAP,widths[i],16,Component.literal(labels[i]),x->send(id),ManorfolkButton.Style.DEFAULT));b.active=editable;}}
        }
        if(page==1){
            // Id 2 asks the server to start marking trees. Like the other edit buttons, it is
            // disabled when the menu reports the player cannot edit.
            ManorfolkButton mark = button(198,76,122,22,text("mark_trees"),ManorfolkItems.FIELD_ASSIGNMENT_CONTRACT.get(),()->send(2),ManorfolkButton.Style.WOOD);
            mark.active=editable;
            treeCount = menu.trees().size();
            // Clamped so that removing trees from the last page does not leave an empty page
            // selected.
            treePage = Math.min(treePage, lastTreePage());
            List<TreeSite> sites = menu.trees();
            // At most three rows are built, starting at the page's first tree. treeSlot indexes
            // the full list, so remove and retry ids stay correct on later pages; for example, the
            // second row of page 1 is slot 4.
            for(int i=0;i<TREES_PER_PAGE && treePage*TREES_PER_PAGE+i<sites.size();i++){
                int treeSlot=treePage*TREES_PER_PAGE+i, rowY=108+i*25;
                ManorfolkButton remove=addRenderableWidget(new ManorfolkButton(leftPos+306,topPos+rowY+3,14,14,Component.literal("x"),b->send(ChoppingBlockMenu.REMOVE_TREE+treeSlot),ManorfolkButton.Style.DANGER));
                remove.active=editable;
                // The retry button appears only for trees that needsAttention flags, which is why
                // statusKey tracks which trees are flagged.
                if(needsAttention(sites.get(treeSlot).status)){ManorfolkButton inspect=addRenderableWidget(new ManorfolkButton(leftPos+288,topPos+rowY+3,14,14,Component.literal("↻"),b->send(ChoppingBlockMenu.RETRY_TREE+treeSlot),ManorfolkButton.Style.ACCENT));inspect.active=editable;}
            }
            // The replant toggle reads menu.replant() at click time rather than the snapshot. It
            // sends 0 to turn replanting off when it is on, and 1 to turn it on when it is off.
            if(lastTreePage()>0) ManorfolkUi.addPager(leftPos+12,topPos+185,treePage,lastTreePage(),this::turnTrees,c->addRenderableWidget(c)); Component status=text(replant?"enabled":"disabled");ManorfolkButton toggle=button(230,224,90,24,status,Items.OAK_SAPLING,()->{if(minecraft.gameMode!=null)minecraft.gameMode.handleInventoryButtonClick(menu.containerId,menu.replant()?0:1);},replant?ManorfolkButton.Style.TOGGLE_ON:ManorfolkButton.Style.TOGGLE_OFF);toggle.active=editable;}
        if(page==0){
        // Unlink is also disabled while no storage is linked; 3 and 4 are the link and unlink ids.
        if(lastWorkerPage()>0) ManorfolkUi.addPager(leftPos+12,topPos+206,workerPage,lastWorkerPage(),this::turnWorkers,c->addRenderableWidget(c)); ManorfolkButton link=button(12,300,154,23,text("link_storage"),Items.CHEST,()->send(3),ManorfolkButton.Style.ACCENT);link.active=editable;ManorfolkButton unlink=button(174,300,154,23,text("unlink_storage"),Items.BARRIER,()->send(4),ManorfolkButton.Style.DANGER);unlink.active=editable&&storageCount>0;}
    }

    private int lastWorkerPage() { return ManorfolkUi.lastWorkerPage(menu.getAssignedWorkerNames().size()); }
    /**
     * Pages hold three trees each: 0 to 3 trees give last page 0, 4 trees give 1 and 7 trees give
     * 2. For an empty list, (-1)/3 is 0 in Java integer division.
     */
    private int lastTreePage() { return Math.max(0,(menu.trees().size()-1)/TREES_PER_PAGE); }
    /**
     * Page turns are clamped to the valid range and then rebuild, so the row buttons match the
     * rows now shown.
     */
    private void turnWorkers(int delta){ workerPage=Math.max(0,Math.min(lastWorkerPage(),workerPage+delta)); rebuild(); }
    private void turnTrees(int delta){ treePage=Math.max(0,Math.min(lastTreePage(),treePage+delta)); rebuild(); }
    /**
     * Sends nothing when gameMode is null.
     */
    private void send(int id){if(minecraft.gameMode!=null)minecraft.gameMode.handleInventoryButtonClick(menu.containerId,id);}
    /**
     * Labels shrink to fit beside the 16 px icon: text scale is the smaller of 0.9 and the width
     * left after 27 px of padding. For a 100 px button with 60 px of text, scale is min(0.9,
     * 73/60) = 0.9 and content is 18 + 54 = 72 px. The icon therefore starts 14 px in, centring
     * the pair, and the text starts 19 px after the icon.
     */
    private ManorfolkButton button(int x,int y,int w,int h,Component label,Item icon,Runnable action,ManorfolkButton.Style style){return addRenderableWidget(new ManorfolkButton(leftPos+x,topPos+y,w,h,label,b->action.run(),style){@Override protected void renderLabel(GuiGraphics g,int color){float scale=Math.min(.9f,(getWidth()-27f)/Math.max(1,font.width(getMessage())));float content=18+font.width(getMessage())*scale;int start=Math.round(getX()+(getWidth()-content)/2f);g.renderItem(new ItemStack(icon),start,getY()+(getHeight()-16)/2);g.pose().pushPose();g.pose().translate(start+19,getY()+(getHeight()-9*scale)/2f,0);g.pose().scale(scale,scale,1);g.drawString(font,getMessage(),0,0,color,false);g.pose().popPose();}});}
    /**
     * The listed statuses are the normal ones; any other status, including an unknown one, counts
     * as needing attention.
     */
    private static boolean needsAttention(String status){return !switch(status){case "ready","cutting","growing","planting","replant_off","over_capacity"->true;default->false;};}
    /**
     * Builds one character per tree, '!' when flagged and '.' otherwise (e.g. ".!."), so a change
     * in which trees are flagged shows up in a single string compare.
     */
    private String statusKey(){StringBuilder key=new StringBuilder();for(TreeSite site:menu.trees())key.append(needsAttention(site.status)?'!':'.');return key.toString();}
    /**
     * Rebuilds when any snapshot differs. Tree status and count are checked only on the trees tab,
     * the only tab that builds per-tree buttons.
     */
    @Override protected void containerTick(){super.containerTick();if(replant!=menu.replant()||editable!=menu.canEdit()||page==1&&!statusKey.equals(statusKey())||storageCount!=menu.storageCount()||workerCount!=menu.getAssignedWorkerCount()||page==1&&treeCount!=menu.trees().size())rebuild();}
    /**
     * Draws a one-pixel border, the fill inside it, and a translucent white highlight along the
     * top inner edge.
     */
    private void card(GuiGraphics g,int x,int y,int w,int h,int fill){g.fill(x,y,x+w,y+h,0xFF7C896C);g.fill(x+1,y+1,x+w-1,y+h-1,fill);g.fill(x+2,y+1,x+w-2,y+2,0x66FFFFFF);}
    /**
     * Reports the first missing setup step, in the order storage, trees, workers. Only when all
     * three exist does it show the tree count and how many trees are ready or being cut.
     */
    private Component stationLine(){List<TreeSite> sites=menu.trees();if(storageCount==0)return text("next_link_storage");if(sites.isEmpty())return text("next_mark_trees");if(workerCount==0)return text("next_assign");long ready=sites.stream().filter(s->s.status.equals("ready")||s.status.equals("cutting")).count();return text("station_summary",sites.size(),ready);}
    private void line(GuiGraphics g,String key,int x,int y,int color){g.drawString(font,text(key),leftPos+x,topPos+y,color,false);}
    private void paragraph(GuiGraphics g,String key,int x,int y,int width,int color){g.drawWordWrap(font,text(key),leftPos+x,topPos+y,width,color);}
    /**
     * Scales the item by size/16 around the translated origin, so a size of 18 draws it slightly
     * larger than the standard 16 px.
     */
    private void icon(GuiGraphics g,Item item,int x,int y,int size){g.pose().pushPose();g.pose().translate(leftPos+x,topPos+y,0);g.pose().scale(size/16f,size/16f,1);g.renderItem(new ItemStack(item),0,0);g.pose().popPose();}
    /**
     * On the trees tab, the summary counts ready or cutting trees as ready and growing or planting
     * trees as growing. It is shrunk to fit 232 px and uses the warning colour when trees exceed
     * capacity or any tree needs attention. Tree names are cut to 236 px before drawing.
     */
    @Override protected void renderBg(GuiGraphics g,float delta,int mx,int my){int x=leftPos,y=topPos;ManorfolkUi.drawPanel(g,font,Component.empty(),x,y,imageWidth,imageHeight);ManorfolkUi.drawWorkstationPaper(g,x,y,imageWidth,imageHeight);icon(g,Items.IRON_AXE,13,9,16);ManorfolkUi.drawOutlinedString(g,font,title,x+35,y+13,ManorfolkUi.TEXT_LIGHT);if(page==0){ManorfolkUi.drawStationCard(g,font,x+12,y+68,Items.OAK_LOG,text("forestry_station"),stationLine());workerPage=Math.min(workerPage,lastWorkerPage());ManorfolkUi.drawWorkersCard(g,font,x+12,y+121,menu.getAssignedWorkers(),workerPage,text("no_worker"));ManorfolkUi.drawStorageCard(g,font,x+12,y+233,storageCount,menu.unreachableStorageCount(),menu.fullStorageCount());ManorfolkUi.drawHelpLine(g,font,x,y,imageHeight,Component.translatable(editable?"screen.manorfolk.workstation_assignment_help":"screen.manorfolk.workstation_owner_only"));}else if(page==2){renderSaw(g,x,y);}else if(page==1){card(g,x+12,y+68,316,142,PAPER);icon(g,Items.OAK_SAPLING,22,78,18);line(g,"marked_trees",48,83,INK);List<TreeSite> sites=menu.trees();treePage=Math.min(treePage,lastTreePage());if(sites.isEmpty())line(g,"none_selected",22,111,INK);for(int i=0;i<TREES_PER_PAGE && treePage*TREES_PER_PAGE+i<sites.size();i++){TreeSite site=sites.get(treePage*TREES_PER_PAGE+i);int rowY=108+i*25;g.renderItem(new ItemStack(site.kind.sapling),x+22,y+rowY);String name=Component.translatable("forestry.manorfolk.tree."+site.kind.name().toLowerCase(Locale.ROOT)).getString()+"  "+site.root.getX()+", "+site.root.getY()+", "+site.root.getZ();g.drawString(font,font.plainSubstrByWidth(name,236),x+43,y+rowY,INK,false);g.drawString(font,Component.translatable("forestry.manorfolk."+site.status),x+43,y+rowY+11,MUTED,false);}int capacityTrees=menu.getTreeCapacity();long ready=sites.stream().filter(s->s.status.equals("ready")||s.status.equals("cutting")).count(),growing=sites.stream().filter(s->s.status.equals("growing")||s.status.equals("planting")).count(),attention=sites.stream().filter(s->needsAttention(s.status)).count();Component summary=text("tree_summary",sites.size(),capacityTrees,ready,growing,attention);float treeFit=Math.min(1f,232f/Math.max(1,font.width(summary)));g.pose().pushPose();g.pose().translate(x+22,y+190,0);g.pose().scale(treeFit,treeFit,1);g.drawString(font,summary,0,0,sites.size()<=capacityTrees&&attention<=0?MUTED:0xFF844B3E,false);g.pose().popPose();if(lastTreePage()>0)ManorfolkUi.drawPageLabel(g,font,x+12,y+185,treePage,lastTreePage());card(g,x+12,y+218,316,65,SAGE);icon(g,Items.OAK_SAPLING,22,228,16);line(g,"replant",44,232,INK);paragraph(g,"replant_description",22,250,195,MUTED);ManorfolkUi.drawHelpLine(g,font,x,y,imageHeight,editable?text("tree_help"):Component.translatable("screen.manorfolk.workstation_owner_only"));}}
    /**
     * Nothing is drawn when the station is null. A missing saw is reported before a missing
     * sawhorse. Shortfall lines appear only when both are present and a product is chosen, and the
     * second line moves down 11 px if the first is shown.
     */
    private void renderSaw(GuiGraphics g,int x,int y){ChoppingBlockEntity station=menu.station();if(station==null)return;card(g,x+12,y+68,316,142,PAPER);icon(g,ManorfolkItems.HAND_SAW.get(),22,78,18);line(g,"sawing",48,83,INK);String blocker=!menu.sawAvailable()?"saw_missing":!menu.sawhorseNear()?"sawhorse_missing":null;if(blocker!=null){g.blitSprite(net.minecraft.resources.ResourceLocation.withDefaultNamespace("container/beacon/cancel"),x+24,y+98,9,9);g.drawString(font,font.plainSubstrByWidth(text(blocker).getString(),276),x+37,y+99,0xFF844B3E,false);}Component summary=text("saw_reserve");g.drawString(font,summary,x+263-font.width(summary)/2,y+113,INK,false);ItemStack[] products={station.product(true),station.product(false)};String[] labels={"saw_planks","saw_stripped"};int[] targets={station.plankTarget(),station.strippedTarget()},stock={station.plankStock(),station.strippedStock()};for(int i=0;i<2;i++){int rowY=124+i*30;Component label=products[i].isEmpty()?text(labels[i]):products[i].getHoverName();g.drawString(font,font.plainSubstrByWidth(label.getString(),160),x+46,y+rowY+1,INK,false);g.drawString(font,products[i].isEmpty()?text("saw_choose_wood"):text("saw_in_storage",stock[i]),x+46,y+rowY+12,MUTED,false);String amount=String.valueOf(targets[i]);g.drawString(font,amount,x+252+(22-font.width(amount))/2,y+rowY+5,INK,false);}int plankMissing=station.plankTarget()-station.plankStock(),strippedMissing=station.strippedTarget()-station.strippedStock();if(menu.sawAvailable()&&menu.sawhorseNear()){int message=184;if(plankMissing>0&&!products[0].isEmpty()){g.drawString(font,text("saw_to_make_planks",plankMissing),x+22,y+message,MUTED,false);message+=11;}if(strippedMissing>0&&!products[1].isEmpty())g.drawString(font,text("saw_to_make_stripped",strippedMissing),x+22,y+message,MUTED,false);}card(g,x+12,y+218,316,65,SAGE);icon(g,Items.SPRUCE_LOG,22,228,16);line(g,"saw_how",44,232,INK);paragraph(g,"saw_how_description",22,250,290,MUTED);}
    /**
     * Left empty so the default title and inventory labels are not drawn; the title is drawn in
     * renderBg instead.
     */
    @Override protected void renderLabels(GuiGraphics g,int mx,int my){}
    /**
     * Draws only the panel through renderBg and does not call the inherited background.
     */
    @Override public void renderBackground(GuiGraphics g,int mx,int my,float delta){renderBg(g,delta,mx,my);}

    // Option 0 clears the choice; options 1..n pick a wood type
    private void renderDropdown(GuiGraphics g,int mx,int my){ChoppingBlockEntity station=menu.station();if(dropdown<0||page!=2||station==null)return;List<net.minecraft.resources.ResourceLocation> names=station.woods();int x=leftPos+DROP_X,y=topPos+ROW_Y-2+dropdown*ROW_GAP+21,height=(names.size()+1)*OPTION_H+4;g.pose().pushPose();g.pose().translate(0,0,400);g.fill(x-1,y-1,x+DROP_W+1,y+height+1,ManorfolkUi.FRAME_DARK);g.fill(x,y,x+DROP_W,y+height,0xFFE9E6D3);for(int i=0;i<=names.size();i++){int optionY=y+2+i*OPTION_H;boolean hover=mx>=x&&mx<x+DROP_W&&my>=optionY&&my<optionY+OPTION_H;if(hover)g.fill(x+1,optionY,x+DROP_W-1,optionY+OPTION_H,0xFFCED7BB);if(i==0){g.drawString(font,text("saw_no_wood"),x+5,optionY+3,MUTED,false);continue;}ItemStack log=ChoppingBlockEntity.logOf(names.get(i-1));ItemStack product=dropdown==0?Sawing.planksFor(station.getLevel(),log):Sawing.strippedFor(log);if(product.isEmpty())product=log;g.pose().pushPose();g.pose().translate(x+3,optionY+1,0);g.pose().scale(.75f,.75f,1);g.renderItem(product,0,0);g.pose().popPose();g.drawString(font,font.plainSubstrByWidth(product.getHoverName().getString(),108),x+19,optionY+3,INK,false);}if(names.isEmpty())g.drawString(font,text("saw_no_logs"),x+5,y+2+OPTION_H+3,0xFF844B3E,false);g.pose().popPose();}

    // Any click closes the dropdown; a hit on an option sends 400+/500+ with its index
    private boolean clickDropdown(double mx,double my){ChoppingBlockEntity station=menu.station();if(dropdown<0||station==null)return false;List<net.minecraft.resources.ResourceLocation> names=station.woods();int x=leftPos+DROP_X,y=topPos+ROW_Y-2+dropdown*ROW_GAP+21;int picked=dropdown;dropdown=-1;if(mx<x||mx>=x+DROP_W||my<y+2)return true;int option=(int)((my-y-2)/OPTION_H);if(option>names.size())return true;send((picked==0?ChoppingBlockMenu.PLANK_WOOD:ChoppingBlockMenu.STRIPPED_WOOD)+option);return true;}
    /**
     * Widgets and the dropdown share one scaled pose and receive the mouse position divided by
     * scale. The dropdown is drawn after the widgets so it sits above them.
     */
    @Override public void render(GuiGraphics g,int mx,int my,float delta){g.pose().pushPose();g.pose().scale(scale,scale,1);super.render(g,(int)(mx/scale),(int)(my/scale),delta);renderDropdown(g,(int)(mx/scale),(int)(my/scale));g.pose().popPose();}
    /**
     * An open dropdown sees the click first. clickDropdown closes it on any click and consumes the
     * click, even one on the picker itself, so clicking the picker again closes the list instead
     * of reopening it. For a hit, the option is (my - top - 2)/14, so a click 30 px below the
     * list's inset picks option 2, the second wood.
     */
    @Override public boolean mouseClicked(double mx,double my,int button){if(dropdown>=0&&clickDropdown(mx/scale,my/scale))return true;return super.mouseClicked(mx/scale,my/scale,button);}
    @Override public boolean mouseReleased(double mx,double my,int button){return super.mouseReleased(mx/scale,my/scale,button);}
    /**
     * Drag deltas are scaled as well, so drag distances match the scaled layout.
     */
    @Override public boolean mouseDragged(double mx,double my,int button,double dx,double dy){return super.mouseDragged(mx/scale,my/scale,button,dx/scale,dy/scale);}
    @Override public void mouseMoved(double mx,double my){super.mouseMoved(mx/scale,my/scale);}
    /**
     * Scrolling over the worker card on the overview tab, or over the tree card on the trees tab,
     * turns the page: up goes to the previous page and down to the next. This happens only when
     * more than one page exists; otherwise the event falls through to the default handling.
     */
    @Override public boolean mouseScrolled(double mx,double my,double dx,double dy){double localX=mx/scale-leftPos,localY=my/scale-topPos;if(page==0&&lastWorkerPage()>0&&localX>=12&&localX<328&&localY>=121&&localY<227&&dy!=0){turnWorkers(dy>0?-1:1);return true;}if(page==1&&lastTreePage()>0&&localX>=12&&localX<328&&localY>=68&&localY<210&&dy!=0){turnTrees(dy>0?-1:1);return true;}return super.mouseScrolled(mx/scale,my/scale,dx,dy);}
}
