package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameMap extends TileMap
{
	// Тип каждой клетки карты (см. classifyTile).
	private byte [][] tileStates;
	// Тайлы слоя 2, для которых клетка получает тип -1.
	private static final byte [] roadTileIds = 
		{
			 5, 6, 7, 8,
			 124, 125, 126, 127,
			 -128, -127, -126, -125
		};

	public GameMap(GameEngine eng)
	{
		super(eng);
		tileSet = new MapTileSet();
		reset();
	} // GameMap()

	public final void loadMap(String mapName)
	{
		super.openResource(mapName, false);
	} // GameMap.loadMap()
	
	// Тип клетки: 0 - на слоях 1 и 2 пусто,
	// -1 - на слое 2 тайл из roadTileIds,
	// -2 - всё остальное.
	private byte classifyTile(int x, int y)
	{
		byte tFore = layers[2][y][x],
			tWall = layers[1][y][x];

		if (tFore == 0 &&
			tWall == 0)
			return 0;

		if (tFore != 0)
		{
			for (int i = 0; i < roadTileIds.length; i++)
				if (tFore == roadTileIds[i])
					return -1;
				
			return -2;
		} // if
		else return -2;
	} // classifyTile()
	
	// Карта загружена, заполним типы клеток.
	public final void finishLoading()
	{
		super.finishLoading();
		
		tileStates = new byte[mapRows][mapCols];
		for (int i = 0; i < mapRows; i++)
			for (int j = 0; j < mapCols; j++)
				tileStates[i][j] = classifyTile(j, i);
	} // GameMap.finishLoading()

	public final void reset()
	{
		super.reset();
		tileStates = null;
	} // GameMap.reset()
	
	public final void setView(int dt, short x, short y)
	{
		super.setView(dt, x, y);
	} // GameMap.setView()

	public final void renderGround(Graphics g)
	{
		try
		{
			renderLayer(g, (byte)0);
			renderLayer(g, (byte)1);
			renderLayer(g, (byte)2);
		} // try
		catch (Exception ex)
		{
			Log.log("GameMap::renderGround = " + ex);
		} // catch
	} // renderGround()
	
	// Все четыре клетки области 2x2 - дорога (тип -1).
	public final boolean isRoadArea(int x, int y)
	{
		if (!(y >= 0 && y + 1 < mapRows))
			return false;
		if (!(x >= 0 && x + 1 < mapCols))
			return false;
		
		if (tileStates[y][x] == -1 && tileStates[y][x + 1] == -1 &&
			tileStates[y + 1][x] == -1 && tileStates[y + 1][x + 1] == -1)
			return true;
		else return false;
	} // isRoadArea()
	
	public final boolean isClearArea(int x, int y)
	{
		if (!(y >= 0 && y + 1 < mapRows))
			return false;
		if (!(x >= 0 && x + 1 < mapCols))
			return false;
		
		if (tileStates[y][x] == 0 && tileStates[y][x + 1] == 0 &&
			tileStates[y + 1][x] == 0 && tileStates[y + 1][x + 1] == 0)
			return true;
		else return false;
	} // isClearArea()
	
	// Заполняем область 2x2 - левая верхняя клетка
	// задаётся. Возвращаем, удачно ли.
	public final boolean fillArea(int x, int y, byte tileType)
	{
		if (!(y >= 0 && y + 1 < mapRows))
			return false;
		if (!(x >= 0 && x + 1 < mapCols))
			return false;
		
		tileStates[y][x] = tileType;
		tileStates[y][x + 1] = tileType;
		tileStates[y + 1][x] = tileType;
		tileStates[y + 1][x + 1] = tileType;
		return true;
	} // fillArea()
	
	// Если все четыре клетки области заполнены одним
	// неотрицательным значением, восстанавливает их
	// исходный тип. Возвращает, удачно ли.
	public final boolean convertArea(int x, int y)
	{
		if (!(y >= 0 && y + 1 < mapRows))
			return false;
		if (!(x >= 0 && x + 1 < mapCols))
			return false;
		
		byte origType = tileStates[y][x];
		if (origType < 0)
			return false;

		if (origType == tileStates[y][x + 1] &&
				origType == tileStates[y + 1][x] &&
				origType == tileStates[y + 1][x + 1])
		{
			tileStates[y][x] = classifyTile(x, y);
			tileStates[y][x + 1] = classifyTile(x + 1, y);
			tileStates[y + 1][x] = classifyTile(x, y + 1);
			tileStates[y + 1][x + 1] = classifyTile(x + 1, y + 1);
			return true;
		} // if
		else return false;
	} // convertArea()

	// Проверка пары тайлов слоя 2 в области 2x2.
	public final boolean isSlopeA(int x, int y)
	{
		if (!(y >= 0 && y + 1 < mapRows))
			return false;
		if (!(x >= 0 && x + 1 < mapCols))
			return false;
		
		if (layers[2][y + 1][x + 1] == -126 &&
			layers[2][y + 0][x + 0] == 124)
			return true;
		else return false;
	} // GameMap.isSlopeA()
	
	public final boolean isSlopeB(int x, int y)
	{
		if (!(y >= 0 && y + 1 < mapRows))
			return false;
		if (!(x >= 0 && x + 1 < mapCols))
			return false;
		
		if (layers[2][y + 1][x + 1] == 126 &&
			layers[2][y + 0][x + 0] == -128)
			return true;
		else return false;
	} // GameMap.isSlopeB()
	
	public final boolean isSlopeC(int x, int y)
	{
		if (!(y >= 0 && y + 1 < mapRows))
			return false;
		if (!(x >= 0 && x + 1 < mapCols))
			return false;
		
		if (layers[2][y][x + 1] == 125 &&
			layers[2][y + 1][x] == -125)
			return true;
		else return false;
	} // GameMap.isSlopeC()
	
	public final boolean isSlopeD(int x, int y)
	{
		if (!(y >= 0 && y + 1 < mapRows))
			return false;
		if (!(x >= 0 && x + 1 < mapCols))
			return false;
		
		if (layers[2][y][x + 1] == -127 &&
			layers[2][y + 1][x] == 127)
			return true;
		else return false;
	} // GameMap.isSlopeD()
}
