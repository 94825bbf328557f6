package unnamed;

import java.util.Hashtable;
import java.util.Vector;

// Кэширует загруженные ImageFrame'ы по запрошенным id.
// В потомке определяются методы getDefaultId, getImageOf,
// getTransformOf, getPaletteOf, getBatchName и getNameOf.
public abstract class ImageBatchLoader
{
	private Hashtable loadedImages = new Hashtable();
	public Vector requestedIds = null;

	public final void clear()
	{
		loadedImages.clear();
		requestedIds = null;
	} // clear()

	// Требует id, возвращает "внутренний", который
	// потом можно использовать для получения элементов.
	public final short requestId(int id)
	{
		if (requestedIds == null)
			requestedIds = new Vector();

		short retVal = (short)requestedIds.size();
		requestedIds.addElement(new Integer ((id >= 0) ? id : 256 + id));
		return retVal;
	} // requestId()

	public final short requestIds(int [] ids)
	{
		if (requestedIds == null)
			requestedIds = new Vector();

		short retVal = (short)requestedIds.size();
		for (int i = 0; i < ids.length; i++)
			requestedIds.addElement(new Integer(ids[i]));
		
		return retVal;
	} // requestIds()

	public final ImageFrame [] loadImages()
	{
		if (requestedIds == null || requestedIds.size() == 0)
			return null;

		ImageFrame [] retVal = null;
		ImageFrame [] fromVector, loadRes;
		
		try
		{
			// В кэше оставляем только запрошенные сейчас
			// ImageFrame'ы, остальные считаем.
			int counter = 0;
			Log.log("BinImageWrapper::load, before clear = " + loadedImages.size());
			Hashtable newVector = new Hashtable();
			
			Log.log("Tracking... request.size() = " + requestedIds.size());
			fromVector = new ImageFrame[requestedIds.size()];
			retVal = fromVector;
			ImageFrame current;
			for (int i = 0; i < requestedIds.size(); i++)
				if ((current = (ImageFrame)loadedImages.get(requestedIds.elementAt(i))) != null)
				{
					newVector.put((Integer)requestedIds.elementAt(i), current);
					fromVector[i] = current;
				} // if
				else counter++;

			loadedImages = newVector;
			Log.log("BinImageWrapper::load, after clear = " + loadedImages.size());
			Log.log("BinImageWrapper::load count: " + counter);
			
			int [] palettes = new int[counter];
			int [] images = new int[counter];
			int [] transforms = new int[counter];
			String [] names = null;
			short theImage, theTransform;
			String theName;

			// Собираем параметры ещё не загруженных картинок.
			counter = 0;
			if (getBatchName() == null)
			{
				// У каждой картинки своё имя ресурса...
				names = new String[palettes.length];

				for (int i = 0; i < fromVector.length; i++)
					if (fromVector[i] == null)
					{
						images[counter] = getImageOf(((Integer)requestedIds.elementAt(i)).shortValue());
						transforms[counter] = getTransformOf(((Integer)requestedIds.elementAt(i)).shortValue());
						palettes[counter] = getPaletteOf(((Integer)requestedIds.elementAt(i)).shortValue());
						names[counter] = getNameOf(((Integer)requestedIds.elementAt(i)).shortValue());
						counter++;
					} // if

				// Загрузим все картинки, которые были необходимы. (Ещё не загруженные)
				loadRes = BinImageLoader.createMultiBinImages(palettes, images, transforms, names);
			} // if
			else
			{
				names = null;

				// Загрузим все картинки, которые были необходимы. (Ещё не загруженные)
				for (int i = 0; i < fromVector.length; i++)
					if (fromVector[i] == null)
					{
						images[counter] = getImageOf(((Integer)requestedIds.elementAt(i)).shortValue());
						transforms[counter] = getTransformOf(((Integer)requestedIds.elementAt(i)).shortValue());
						palettes[counter] = getPaletteOf(((Integer)requestedIds.elementAt(i)).shortValue());
						counter++;
					} // if

				loadRes = BinImageLoader.loadImages(getBatchName(), palettes, images, transforms);
			} // else

			// Разложим загруженные картинки по местам
			// и добавим их в кэш.
			if (names == null) // Все картинки - одного имени...
			{
				for (int i = 0; i < fromVector.length; i++)
					if (fromVector[i] == null) // взятые из кэша не трогаем
					{
						// найдём интересующий ресурс
						short currentResId = ((Integer)requestedIds.elementAt(i)).shortValue();
						theImage = getImageOf(currentResId);
						theTransform = getTransformOf(currentResId);

						// среди загруженных
						for (int j = 0; j < loadRes.length; j++)
							if (images[j] == theImage && transforms[j] == theTransform)
							{		// Требуемое является текущим...
								fromVector[i] = loadRes[j];
								loadedImages.put((Integer)requestedIds.elementAt(i), fromVector[i]);
							} // if
					} // if
				} // if
				else // Множество имён...
				{
					for (int i = 0; i < fromVector.length; i++)
						if (fromVector[i] == null)
						{
							// найдём интересующий ресурс
							short currentResId = ((Integer)requestedIds.elementAt(i)).shortValue();
							theImage = getImageOf(currentResId);
							theTransform = getTransformOf(currentResId);
							theName = getNameOf(currentResId);

							// среди загруженных
							for (int j = 0; j < loadRes.length; j++)
								if (images[j] == theImage && transforms[j] == theTransform && theName == names[j])
								{		// Требуемое является текущим...
									fromVector[i] = loadRes[j];
									loadedImages.put((Integer)requestedIds.elementAt(i), fromVector[i]);
								} // if
						} // if
				} // else

			Log.log("BinImageWrapper::load, after load = " + loadedImages.size());
		} // try
		catch (Exception ex)
		{
			Log.log("BinImageWrapper::load = " + ex);
		} // catch

		return retVal;
	} // loadImages()
	
	// Следующие методы только для потомков!!!
	public abstract short getDefaultId();
	
	public abstract short getImageOf(short id);
	
	public abstract short getPaletteOf(short id);
	
	public abstract short getTransformOf(short id);

	public abstract String getBatchName();
	
	public abstract String getNameOf(short id);

} // ImageBatchLoader
