package unnamed;

import java.util.Vector;

public final class TextWrapper
{
	private TextWrapper()
	{
	} // static

	// Удобный метод - возвращает массив строк,
	// перенесённых таким образом, чтобы
	// не выходить за указанную ширину.
	public static final String [] wrapText(String s, ImageFont f, int width)
	{
		return wrapText(s, f, width, false);
	}
	
	public static final String [] wrapText(String s, ImageFont f, int width, boolean overBreak)
	{
		int curStart = 0;
		int cf = charsFitting(f, width),
			spacePos, count,
			// Разбиваем текст на "настоящие" линии,
			// разделённые символом '\n'
			length;
		String [] lines = splitLines(s),
			result;
		String line;
		String currentLine;
		Vector resultVector = new Vector();
		boolean lineDone;
		
		// Для каждой линии:
		for (int i = 0; i < lines.length; i++)
		{
			length = (line = lines[i]).length();
			// Пробелы при разбитии отбрасываются!!! Если empty,
			// добавим пустую строку, но на пробелы проверять не будем!
			if (length <= 0)
			{
				resultVector.addElement("");
				lineDone = true;
			} // if
			else lineDone = false;
			
			curStart = 0;
			while (!lineDone)
			{
				// Начинаем разбивку, пока не достигли
				// конца линии...
				if (curStart >= length)
				{
					lineDone = true;
					break;
				} // if

				// Ищем, сколько символов вписываются в заданную ширину.
				if (curStart + cf > length)
					cf = length - curStart;
				currentLine = line.substring(curStart, curStart + cf);
				while (f.stringWidth(currentLine) < width - 1 &&
						curStart + cf < length)
				{
					cf++;
					currentLine = line.substring(curStart, curStart + cf);
				} // while
				while (f.stringWidth(currentLine) >= width)
				{
					cf--;
					currentLine = line.substring(curStart, curStart + cf);
				} // while
				
				// Теперь надо правильно разбить строку
				// (по словам!), обратить внимание на
				// пробелы в начале строки!
				// Если мы разбили всю строку...
				if (curStart + cf >= length)
					lineDone = true;
				// Если первый отпиленный символ - пробел...
				else if (line.charAt(curStart + cf) == ' ')
				{
					// Переходим на следующий символ.
					curStart = curStart + cf + 1;
				} // else if
				else if (overBreak)
				{
					// Разрешён разрыв слов, если
					// требуется.
					curStart = curStart + cf;
				} // if
				else
				{
					// Отбрасываем, если первый отпиленный
					// символ - не пробел, а потом ищем первый пробел,
					// чтобы включить первое слово в строку. Если
					// слово длиннее всей имеющейся строки, разбиваем
					// посимвольно.
					if ((spacePos = currentLine.lastIndexOf(' ')) < 1)
					{
						// Не нашли пробел или "вылезли за начало строки",
						// попробуем найти первый пробел
						if ((spacePos = line.indexOf(' ', curStart + cf)) == -1)
						{
							// Пробел не найден - на этом разбивку можно
							// закончить.
							currentLine = line.substring(curStart, length);
							lineDone = true;
						} // if
						else
						{
							currentLine = line.substring(curStart, spacePos);
							curStart = spacePos + 1;
						} // else
					} // if
					else
					{
						// Иначе - всё OK.
						currentLine = line.substring(curStart, curStart + spacePos);
						curStart = curStart + spacePos + 1;
					} // else
				} // else

				// Получили ещё одну линию текста.
				resultVector.addElement(currentLine);
			} // while
		} // for

		// Копируем вектор в массив.
		if ((count = resultVector.size()) <= 0)
			return null;
		
		result = new String[count];
		for (int j = 0; j < count; j++)
			result[j] = (String)resultVector.elementAt(j);
		
		return result;
	} // wrapText()
	
	// Возвращает число символов, помещающихся в 
	// строку заданной ширины. Автоматизирована
	// посимвольной проверкой ширины.
	private static int charsFitting(ImageFont f, int width)
	{
		int len = 2;
		String s = "aa";

		while (f.stringWidth(s) < width)
		{
			s += 'a';
			len++;
		}

		return len - 1;
	} // charsFitting()

	// Получает массив строк, в котором каждый
	// элемент представляет собой одну строку
	// исходного текста (с разрывом в '\n').
	public static final String [] splitLines(String s)
	{
		Vector vect = new Vector();
		String [] result;
		String part;
		int start = 0, i;
		
		// Ищем очередной перенос.
		while ((i = s.indexOf('\n', start)) >= 0)
		{
			// Нашли следующий разрыв -
			// вырезаем строку между ними
			if ((part = s.substring(start, i)) == null)
				part = "";
			
			// добавляем в исходный массив...
			vect.addElement(part);
			start = i + 1;
		} // while
		
		// Добавим остаток текста...
		vect.addElement(s.substring(start, s.length()));
		
		// Теперь преобразуем вектор в массив.
		result = new String[i = vect.size()];
		for (int j = 0; j < i; j++)
			result[j] = (String)vect.elementAt(j);

		return result;
	} // splitLines()
} // TextWrapper
