package unnamed;

  /**
   * Класс, цель которого - разбивать строку на несколько меньших, так как они не помещаются на экране целиком.
   * Чтобы перейти на следующую страницу, нужно проверить состояние, если оно не конечное вызывать нужную функцию.
   */
public final class TextPager
{
    /**
     * Массив фраз на странице.
     */
	public String lines[];
    /**
     * Количество отображаемых на данный момент фраз.
     */
	public int shownLines;
    /**
     * Действие меню, которое выполняется после последней фразы.
     */
	public int endAction;
    /**
     * Параметр этого действия.
     */
	public int endValue;
    /**
     * Создание текстовой странички.
     * @param textID номер текста, взятого из StringTable
     * @param action действие после последней фразы
     * @param value параметр действия
     */
	public TextPager(int textID, int action, int value)
	{
		lines = TextWrapper.splitLines(StringTable.strings[textID]);
		endAction = action;
		endValue = value;
        shownLines = 1;
	}
    /**
     * Переключает текстовую страничку на следующую фразу.
     * @return false если это последняя фраза
     */
	public final boolean showNextLine()
	{
		if(shownLines < lines.length)
		{
			shownLines++;
			return true;
		}
		return false;
	}
    /**
     * @return вернет текст, который должен быть напечатан на экране
     */
	public final String getShownText()
	{
		String text = "";
		for(int i = 0; i < shownLines; ++i)
		{
			text += (i > 0 ? "\n" : "") + lines[i];
		}
		return text;
	}
    /**
     * @return последняя фраза из набора фраз, который выведен на экран
     */
	public final String getCurrentLine()
	{
		return lines[shownLines - 1];
	}
    /**
     * Проверка состояния, является ли текущая фраза завершающей.
     * @return true если это последняя фраза
     */
	public final boolean isFinished()
	{
		return (shownLines >= lines.length);
	}
}
